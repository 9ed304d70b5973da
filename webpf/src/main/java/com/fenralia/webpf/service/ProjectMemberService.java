/*
 * Finds and bulk-deletes project membership rows by project, by user or by both. A null id returns
 * an empty list, or null for the pair lookup, without querying.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.entity.ProjectMember;

import java.util.ArrayList;
import java.util.List;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.where.SimpleWhere;

public class ProjectMemberService extends AbstractService<ProjectMember> {

    /**
     * Loads the matching rows first and returns them, so callers see exactly what was removed. The
     * batch delete is skipped when no rows match.
     */
    public List<ProjectMember> deleteByProjectId(Integer projectId) {
    	if (projectId == null) {
    		return new ArrayList<ProjectMember>();
    	}
    	List<ProjectMember> pmList = findBy("projectId", projectId, true);
    	if (pmList.size() > 0) {
            jdbcManager.deleteBatch(pmList).execute();
    	}
    	return pmList;
    }

    /**
     * Works like deleteByProjectId, keyed by user instead of project.
     */
    public List<ProjectMember> deleteByUserId(Integer userId) {
    	if (userId == null) {
    		return new ArrayList<ProjectMember>();
    	}
    	List<ProjectMember> pmList = findBy("userId", userId, true);
    	if (pmList.size() > 0) {
            jdbcManager.deleteBatch(pmList).execute();
    	}
    	return pmList;
    }

    public List<ProjectMember> findByProjectId(Integer projectId) {
        if (projectId == null) {
            return new ArrayList<ProjectMember>();
        }
        return findBy("projectId", projectId, true);
    }

    public List<ProjectMember> findByUserId(Integer userId) {
        if (userId == null) {
            return new ArrayList<ProjectMember>();
        }
        return findBy("userId", userId, true);
    }

    
    /**
     * Inner joins project and user, so a membership whose project or user row is missing is not
     * returned.
     */
    public ProjectMember findProjectMember(Integer projectId, Integer userId) {
    	if (projectId == null || userId == null) {
    		return null;
    	}
    	return selectJoined()
    			.where(new SimpleWhere().eq("projectId", projectId).eq("userId", userId))
    			.getSingleResult();
	}

	@Override
    protected AutoSelect<ProjectMember> selectJoined() {
        return select().innerJoin("project").innerJoin("user");
    }

}
