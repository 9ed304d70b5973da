/*
 * Creates, updates, deletes and reads projects, checking permissions before each change and
 * keeping project names unique. register and renew write the project row first, then bring
 * membership rows and per-user role rows in line with an optional user list; a null list leaves
 * both untouched. Each create, update or delete path that finishes without error ends with
 * updateStructureLastUpdateTime, which stamps the shared StructureLastUpdateDto. Reads built on
 * selectJoined join role maps only for the logged-in user, so authUserDto must be set before such
 * a query runs.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.dto.ProjectRoleDto;
import com.fenralia.webpf.dto.StructureLastUpdateDto;
import com.fenralia.webpf.dto.UserRoleDto;
import com.fenralia.webpf.entity.Project;
import com.fenralia.webpf.entity.ProjectMember;
import com.fenralia.webpf.entity.ProjectRoleMap;
import com.fenralia.webpf.exception.AlreadyExistsException;
import com.fenralia.webpf.exception.NotExistsException;
import com.fenralia.webpf.exception.NotProjectMemberException;
import com.fenralia.webpf.exception.PermissionException;
import com.fenralia.webpf.util.AuthenticationUtil;
import com.fenralia.webpf.util.FileUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.beans.util.Beans;
import org.seasar.framework.exception.SQLRuntimeException;

public class ProjectService extends AbstractService<Project> {
    /*
     * DI objects
     */
    @Resource
    public ProjectRoleMapService projectRoleMapService;
    @Resource
    public ProjectMemberService projectMemberService;
    @Resource
    public UserService userService;
    @Resource
    public AccessControlService accessControlService;
    /**
     * Shared record of when the project structure last changed; updateTime is called on it after
     * each change, and getStructureLastUpdate returns this same object.
     */
    @Resource
    public StructureLastUpdateDto structureLastUpdateDto;

    /*
     * Public methods
     */

    public Project register(Project project) throws PermissionException {
        // Passing null as the user list makes the overload skip member and role syncing.
        return register(project, null);
    }

    public Project register(Project project, List<UserRoleDto> userDtos)
            throws PermissionException {
        if (project == null) {
            throw new IllegalArgumentException();
        }

        // The global create permission is checked before the name lookup, so a caller without it
        // gets a PermissionException even for a duplicate name.
        accessControlService.checkPermission(ResourceEnum.PROJECT,
                OperationEnum.CREATE);

        // Any existing project with the same name aborts the insert.
        List<Project> projects = findBy("projectName", project.projectName);
        if (projects != null && projects.size() > 0) {
            throw new AlreadyExistsException();
        }

        // The caller's object is copied, and the timestamps are set on the copy, which is what
        // gets inserted and returned.
        Project pj = Beans.createAndCopy(Project.class, project).execute();
        Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
        pj.createdAt = now;
        pj.updatedAt = now;

        try {
            insert(pj);
            // The directory is created after insert so that pj.id is filled in.
            FileUtil.createProjectDir(dataStore, pj.id);
            registerMembers(pj, userDtos);
            registerProjectRoles(pj, userDtos);
        } catch (SQLRuntimeException e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
        updateStructureLastUpdateTime();
        return pj;
    }

    public Project renew(Project project) throws PermissionException {
        return renew(project, null);
    }

    public Project renew(Project project, List<UserRoleDto> userDtos)
            throws PermissionException {
        if (project == null) {
            throw new IllegalArgumentException();
        }

        // The stored row is loaded so fields not edited here, such as createdAt, come from the
        // database and not from the caller's object.
        Project pj = findById(project.id);
        if (pj == null) {
            throw new NotExistsException("project does not exists.");
        }

        // Admins need the global update permission; everyone else is checked against this
        // project's id.
        if (AuthenticationUtil.isAdmin(authUserDto)) {
            accessControlService.checkPermission(ResourceEnum.PROJECT,
                    OperationEnum.UPDATE);
        } else {
            accessControlService.checkPermission(project.id,
                    ResourceEnum.PROJECT, OperationEnum.UPDATE);
        }

        // A name clash only counts when the project found has a different id, so saving under its
        // current name passes.
        if (hasSameName(project)) {
            throw new AlreadyExistsException(project.projectName
                    + " is already exists.");
        }

        // Only projectName and summary are taken from the caller; every other field keeps its
        // stored value.
        Project copy = Beans.createAndCopy(Project.class, pj).execute();
        Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
        copy.projectName = project.projectName;
        copy.summary = project.summary;
        copy.updatedAt = now;

        try {
            update(copy);
            registerMembers(copy, userDtos);
            registerProjectRoles(copy, userDtos);
        } catch (SQLRuntimeException e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
        updateStructureLastUpdateTime();
        return copy;
    }

    public boolean erase(Project project) throws PermissionException {
        if (project == null) {
            throw new IllegalArgumentException();
        }
        Project pj = findById(project.id);
        if (pj == null) {
            throw new NotExistsException("project does not exists.");
        }

        if (AuthenticationUtil.isAdmin(authUserDto)) {
            accessControlService.checkPermission(ResourceEnum.PROJECT,
                    OperationEnum.DELETE);
        } else {
            accessControlService.checkPermission(project.id,
                    ResourceEnum.PROJECT, OperationEnum.DELETE);
        }

        // The row is deleted before the directory removal; an IOException from that step returns
        // false and skips the structure timestamp, although the delete has already run.
        try {
            delete(pj);
            eraseRelatedData(pj);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            return false;
        }
        updateStructureLastUpdateTime();
        return true;
    }

    public void eraseAll(List<Project> projects) throws PermissionException {
        if (projects == null) {
            throw new IllegalArgumentException();
        }

        // For non-admins every project in the list is checked before anything is deleted, so one
        // denied project stops the whole batch with nothing removed.
        if (AuthenticationUtil.isAdmin(authUserDto)) {
            accessControlService.checkPermission(ResourceEnum.PROJECT,
                    OperationEnum.DELETE);
        } else {
            for (Project project : projects) {
                accessControlService.checkPermission(project.id,
                        ResourceEnum.PROJECT, OperationEnum.DELETE);
            }
        }

        // Ids that no longer exist are skipped, and a failed directory removal is only logged
        // before the loop moves on.
        for (Project project : projects) {
            Project pj = findById(project.id);
            if (pj == null) {
                continue;
            }
            try {
                delete(pj);
                eraseRelatedData(pj);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
        updateStructureLastUpdateTime();
    }

    public List<Project> getAll() throws PermissionException {
        // Listing every project is for admins only; others get a PermissionException naming the
        // project resource and READ.
        if (!AuthenticationUtil.isAdmin(authUserDto)) {
            throw new PermissionException(ResourceEnum.PROJECT.getResourceName(), OperationEnum.READ.name());
        }
        return getAllProjects();
    }

    public Project getById(Integer id) throws NotProjectMemberException,
            PermissionException {
        if (id == null) {
            throw new IllegalArgumentException();
        }

        Project pj = findById(id, true);
        if (pj == null) {
            throw new NotExistsException("project does not exists.");
        }

        // Non-admins must be members of the project; admins always pass joinedProject.
        if (pj != null && !joinedProject(pj)) {
            throw new NotProjectMemberException();
        }

        return pj;
    }

    public List<Project> getByMemberId(Integer id) throws PermissionException {

        // A null id is rejected here, whereas findByMemberId itself returns an empty list for
        // null.
        if (id == null) {
            throw new IllegalArgumentException();
        }

        return findByMemberId(id);
    }

    public List<Project> getByProjectOwnerId(Integer id) throws PermissionException {
        if (id == null) {
            throw new IllegalArgumentException();
        }

        // Filters on the role-map join from selectJoined, matching maps whose user is id and whose
        // role is the project owner; results are sorted by project name.
        return selectJoined()
                .where(new SimpleWhere()
                        .eq("projectRoleMaps.userId", id)
                        .eq("projectRoleMaps.role.roleName", RoleEnum.PROJECT_OWNER.getRoleName()))
                .orderBy("projectName").getResultList();
    }

    public Map<String, List<UserRoleDto>> getMembers(Integer id)
            throws PermissionException {

        // Both keys are always present; with no project id the active list is empty and every user
        // is placed in the inactive list.
        Map<String, List<UserRoleDto>> map = new HashMap<String, List<UserRoleDto>>();

        if (id != null) {
            map.put("activeUsers",
                    userService.convert(userService.getActiveUsers(id)));
            map.put("inactiveUsers",
                    userService.convert(userService.getInactiveUsers(id)));
        } else {
            map.put("activeUsers", new ArrayList<UserRoleDto>());
            map.put("inactiveUsers",
                    userService.convert(userService.getAllUsers()));
        }

        return map;
    }

    public Map<String, List<ProjectRoleDto>> getJoinedProjects(Integer id)
            throws PermissionException {

        // Both keys are always present; with no user id the active list is empty and every project
        // goes into the inactive list.
        Map<String, List<ProjectRoleDto>> map = new HashMap<String, List<ProjectRoleDto>>();

        if (id != null) {
            map.put("activeProjects", convert(getActiveProjects(id)));
            map.put("inactiveProjects", convert(getInactiveProjects(id)));
        } else {
            map.put("activeProjects", new ArrayList<ProjectRoleDto>());
            map.put("inactiveProjects", convert(this.findAll()));
        }

        return map;
    }

    public StructureLastUpdateDto getStructureLastUpdate() {
        return structureLastUpdateDto;
    }

    public void seetStructureLastUpdate(StructureLastUpdateDto dto) {
        this.structureLastUpdateDto = dto;
    }

    public void updateStructureLastUpdateTime() {
        structureLastUpdateDto.updateTime();
    }

    public List<Project> findByMemberId(Integer id) {
        if (id == null) {
            return new ArrayList<Project>();
        }

        // Member project ids are fetched with plain SQL, then the full joined projects are loaded
        // by id; the size check keeps an IN query with an empty list from running.
        List<Integer> projectIds = jdbcManager.selectBySql(Integer.class,
                "select project_id from project_members where user_id = ?", id)
                .getResultList();

        List<Project> projects = new ArrayList<Project>();
        if (projectIds.size() > 0) {
            projects = selectJoined().where(new SimpleWhere().in("id", projectIds))
                    .orderBy("projectName").getResultList();
        }

        return projects;
    }

    public List<Project> getAllProjects() {
        return selectJoined().orderBy("projectName")
                .getResultList();
    }

    public List<Project> getInactiveProjects(Integer id) {
        if (id == null) {
            return new ArrayList<Project>();
        }

        // Uses a NOT IN subquery on project_members to return projects the user does not belong
        // to, ordered by name.
        return findBySql(
                "select * from projects where id not in (select project_id from project_members where user_id = ?) order by project_name",
                id);
    }

    public List<Project> getActiveProjects(Integer id) {
        if (id == null) {
            return new ArrayList<Project>();
        }

        // The inner join on membership keeps only projects the user belongs to; the role-map join
        // is outer, so member projects where this user has no role still appear.
        return select()
                .innerJoin("projectMembers",
                        new SimpleWhere().eq("projectMembers.userId", id))
                .leftOuterJoin("projectRoleMaps",
                        new SimpleWhere().eq("projectRoleMaps.userId", id))
                .leftOuterJoin("projectRoleMaps.role").orderBy("projectName")
                .getResultList();
    }

    /**
     * Copies the matching fields of each project into a ProjectRoleDto and sets its role from the
     * first role map, if there is one; otherwise role keeps its default.
     */
    private List<ProjectRoleDto> convert(List<Project> projects) {

        List<ProjectRoleDto> dtos = new ArrayList<ProjectRoleDto>();

        for (Project project : projects) {
            ProjectRoleDto dto = Beans.createAndCopy(ProjectRoleDto.class, project).execute();
            if (project.projectRoleMaps != null
                    && project.projectRoleMaps.size() > 0) {
                dto.role = project.projectRoleMaps.get(0).role;
            }
            dtos.add(dto);
        }

        return dtos;
    }

    public List<Project> registerAll(List<Project> projects)
            throws PermissionException {
        return registerAll(projects, false);
    }

    /**
     * One global create check covers the whole list; each project is then inserted and given its
     * directory, with no members or roles registered.
     */
    public List<Project> registerAll(List<Project> projects, boolean ignoreError)
            throws PermissionException {

        accessControlService.checkPermission(ResourceEnum.PROJECT,
                OperationEnum.CREATE);

        List<Project> registeredProjects = new ArrayList<Project>();

        for (Project prj : projects) {
            // Names already taken are skipped without error and left out of the result.
            List<Project> prjs = findBy("projectName", prj.projectName);
            if (prjs != null && prjs.size() > 0) {
                continue;
            }
            Project pj = Beans.createAndCopy(Project.class, prj).execute();
            Timestamp now = new Timestamp(Calendar.getInstance()
                    .getTimeInMillis());
            pj.createdAt = now;
            pj.updatedAt = now;

            try {
                insert(pj);
                FileUtil.createProjectDir(dataStore, pj.id);
                registeredProjects.add(pj);
            } catch (SQLRuntimeException e) {
                // With ignoreError a database failure is logged and that project is left out of
                // the result; otherwise the exception is rethrown and the rest of the list is not
                // processed.
                if (ignoreError) {
                    logger.error(e.getMessage(), e);
                } else {
                    throw e;
                }
            }
        }

        // The structure time is stamped even when the loop inserted nothing.
        updateStructureLastUpdateTime();

        return registeredProjects;
    }

    /**
     * Compares against the first project found with that name; a match with a different id counts
     * as a clash.
     */
    private boolean hasSameName(Project project) {
        List<Project> projects = findBy("projectName", project.projectName);
        if (projects != null && projects.size() > 0
                && !projects.get(0).id.equals(project.id)) {
            return true;
        }
        return false;
    }

    /**
     * Admins count as joined to every project; others need a project_members row for their own id.
     */
    private boolean joinedProject(Project project) {
        if (AuthenticationUtil.isAdmin(authUserDto)) {
            return true;
        }

        return projectMemberService.findProjectMember(project.id,
                authUserDto.id) != null;
    }

    /**
     * Makes the membership match the user list: listed users without a row get one, and current
     * members who are not listed are batch-deleted. Example: members {1, 2} and list {2, 3} insert
     * 3, keep 2 and delete 1; an empty list deletes every member.
     */
    private void registerMembers(Project project, List<UserRoleDto> dtos) {
        if (dtos == null) {
            return;
        }

        List<ProjectMember> members = projectMemberService.findByProjectId(project.id);
        // oldMembers starts as a copy of all current members; each one matched by a list entry is
        // removed, leaving only the members to delete.
        List<ProjectMember> oldMembers = new ArrayList<ProjectMember>(members);
        Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
        for (UserRoleDto dto : dtos) {
            if (projectMemberService
                    .findProjectMember(project.id, dto.id) == null) {
                ProjectMember member = new ProjectMember();
                member.projectId = project.id;
                member.userId = dto.id;
                member.createdAt = now;
                member.updatedAt = now;
                projectMemberService.insert(member);
            }
            for (ProjectMember m : members) {
                if (dto.id.equals(m.userId)) {
                    oldMembers.remove(m);
                }
            }
        }
        if (oldMembers.size() > 0) {
            jdbcManager.deleteBatch(oldMembers).execute();
        }
    }

    /**
     * Keeps one role map per listed user: missing maps are inserted, maps with a different roleId
     * are updated, and maps of users not in the list are deleted.
     */
    private void registerProjectRoles(Project project, List<UserRoleDto> dtos) {
        if (dtos == null) {
            return;
        }

        List<ProjectRoleMap> roleMaps = projectRoleMapService.findByProjectId(project.id);
        List<ProjectRoleMap> oldRoleMaps = new ArrayList<ProjectRoleMap>(roleMaps);
        Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());
        for (UserRoleDto dto : dtos) {
            // A user listed without a role is skipped before the removal loop, so a role map they
            // already had stays in oldRoleMaps and is deleted.
            if (dto.role == null) {
                continue;
            }
            ProjectRoleMap roleMap = projectRoleMapService.findByProjectIdAndUserId(
                            project.id, dto.id);
            if (roleMap == null) {
                roleMap = new ProjectRoleMap();
                roleMap.projectId = project.id;
                roleMap.userId = dto.id;
                roleMap.roleId = dto.role.id;
                roleMap.createdAt = now;
                roleMap.updatedAt = now;
                projectRoleMapService.insert(roleMap);
            } else if (!roleMap.roleId.equals(dto.role.id)) {
                roleMap.roleId = dto.role.id;
                roleMap.updatedAt = now;
                projectRoleMapService.update(roleMap);
            }
            for (ProjectRoleMap rm : roleMaps) {
                if (dto.id.equals(rm.userId)) {
                    oldRoleMaps.remove(rm);
                }
            }
        }
        if (oldRoleMaps.size() > 0) {
            jdbcManager.deleteBatch(oldRoleMaps).execute();
        }
    }

    /**
     * Hands the project directory's path to FileUtil.removeFileAsync; the project row itself is
     * deleted by the caller beforehand.
     */
    private void eraseRelatedData(Project project) throws IOException {
        FileUtil.removeFileAsync(FileUtil.getProjectDir(dataStore,
                project.id)
                .getPath());
    }

    /**
     * Base query for project reads: joins files and members, plus role maps for the logged-in user
     * only, together with their role, permissions and resources, so each project carries that
     * user's permission set.
     */
    @Override
    protected AutoSelect<Project> selectJoined() {
        return select()
                .leftOuterJoin("judeFiles")
                .leftOuterJoin("projectMembers")
                .leftOuterJoin("projectRoleMaps",
                        new SimpleWhere().eq("projectRoleMaps.userId", authUserDto.id))
                .leftOuterJoin("projectRoleMaps.role")
                .leftOuterJoin("projectRoleMaps.role.permissionMaps")
                .leftOuterJoin("projectRoleMaps.role.permissionMaps.resource");
    }

}
