/*
 * Looks up project role assignments by project, by user, or by both; the pair lookup joins
 * project, user and role.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.entity.ProjectRoleMap;

import java.util.ArrayList;
import java.util.List;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.where.SimpleWhere;

public class ProjectRoleMapService extends AbstractService<ProjectRoleMap> {

	public ProjectRoleMap findByProjectIdAndUserId(Integer projectId, Integer userId) {
		return selectJoined().where(new SimpleWhere().eq("projectId", projectId).eq("userId", userId)).getSingleResult();
	}

	public List<ProjectRoleMap> findByUserId(Integer userId) {
		// A null id gives an empty list without a query.
		if (userId == null) {
			return new ArrayList<ProjectRoleMap>();
		}
		return findBy("userId", userId, true);
	}
	
	public List<ProjectRoleMap> findByProjectId(Integer projectId) {
		if (projectId == null) {
			return new ArrayList<ProjectRoleMap>();
		}
		return findBy("projectId", projectId, true);
	}
	
	@Override
    protected AutoSelect<ProjectRoleMap> selectJoined() {
        // Because these are inner joins, an assignment missing its project, user or role row is
        // not found.
        return select().innerJoin("project").innerJoin("user").innerJoin("role");
    }

}
