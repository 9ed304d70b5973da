/*
 * Manages user accounts: registration, updates, resignation that only clears the active flag,
 * lookup by mail, and listings with global or project roles. register and renew check mail
 * uniqueness among active users, write the user row, then sync project memberships and project
 * role maps to the given project list, deleting rows for projects not in it. updateGlobalRoles
 * syncs global role maps the same way across all users. Most queries here filter on active, so
 * resigned users drop out of listings and duplicate checks.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.dto.ProjectRoleDto;
import com.fenralia.webpf.dto.UserRoleDto;
import com.fenralia.webpf.entity.GlobalRoleMap;
import com.fenralia.webpf.entity.ProjectMember;
import com.fenralia.webpf.entity.ProjectRoleMap;
import com.fenralia.webpf.entity.User;
import com.fenralia.webpf.exception.AlreadyExistsException;
import com.fenralia.webpf.exception.NotExistsException;
import com.fenralia.webpf.exception.PermissionException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.operation.Operations;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.beans.util.Beans;
import org.seasar.framework.exception.SQLRuntimeException;
import org.seasar.framework.util.StringUtil;

public class UserService extends AbstractService<User>{
	/**
	 * Injected services used for permission checks and for the membership and role-map tables.
	 */
	@Resource
	public AccessControlService accessControlService;
	@Resource
	public GlobalRoleMapService globalRoleMapService;
	@Resource
	public ProjectRoleMapService projectRoleMapService;
	@Resource
	public ProjectMemberService projectMemberService;

	/**
     * ユーザを登録する。
     * @param user
     * @return
     * @throws AlreadyExistsException
     * @throws PermissionException
     */
	public User register(User user)
			throws AlreadyExistsException, PermissionException {
		// A null project list makes both sync steps return at once, so only the user row is
		// inserted.
		return register(user, null);
	}

	/**
	 * ユーザを登録する。
	 * @param user
	 * @param joinedProjects
	 * @return
	 * @throws AlreadyExistsException
	 * @throws PermissionException
	 */
	public User register(User user, List<ProjectRoleDto> joinedProjects)
			throws AlreadyExistsException, PermissionException {
		if (user == null)
			throw new IllegalArgumentException();
		// The duplicate check sees only active users, so the mail of a resigned user can be
		// registered again.
		User sameMail = findByMail(user.mail);
		if (sameMail != null)
			throw new AlreadyExistsException();
		// The caller's object is not stored; a copy gets the timestamps, active = true and, on
		// insert, the generated id used below.
		User result = Beans.createAndCopy(User.class, user).execute();
		Timestamp timestamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
		result.registeredAt = timestamp;
		result.updatedAt = timestamp;
		result.active = true;
        try {
			// ユーザー登録
			insert(result);
			// プロジェクトメンバー登録
            registerJoinedProjects(result, joinedProjects);
            // プロジェクト権限登録
            registerProjectRoles(result, joinedProjects);
        } catch (SQLRuntimeException e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
		// Returns the user re-read by id rather than the inserted copy.
		return findById(result.id, true);
	}

	/**
     * ユーザを退会処理する（物理削除ではない）。
     */
	public boolean resign(User user) throws PermissionException {
		if (user == null)
			throw new IllegalArgumentException();
		// An unknown id returns false without an exception; a found user keeps its row and only
		// active and updatedAt change.
		User entity = findById(user.id);
		if(entity != null){
			entity.active = false;
			entity.updatedAt = new Timestamp(Calendar.getInstance()
					.getTimeInMillis());
			update(entity);
			return true;
		}
		return false;
	}

	/**
     * ユーザマスタを更新する。
     * @param user
     * @return
     * @throws NotExistsException
     * @throws AlreadyExistsException
     * @throws PermissionException
     */
	public User renew(User user) throws NotExistsException,
			AlreadyExistsException, PermissionException {
		return
			renew(user, null);
	}

	/**
     * ユーザマスタを更新する。
     * @param user
     * @param joinedProjects
     * @return
     * @throws NotExistsException
     * @throws AlreadyExistsException
     * @throws PermissionException
     */
	public User renew(User user, List<ProjectRoleDto> joinedProjects)
			throws NotExistsException, AlreadyExistsException,
			PermissionException {
		if (user == null)
			throw new IllegalArgumentException();
		User old = findById(user.id);
		if (old == null)
			throw new NotExistsException();
		User dup = findByMail(user.mail);
		// A mail held by a different active user is rejected, while keeping one's own mail passes
		// because the found user has the same id.
		if ((dup != null) && !dup.id.equals(user.id))
			throw new AlreadyExistsException();
		// Only name, mail, password and updatedAt come from the argument; active, registeredAt and
		// every other column come from the stored row.
		User entity = Beans.createAndCopy(User.class, old).execute();
		Timestamp timestamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
		entity.userName = user.userName;
		entity.mail = user.mail;
		entity.password = user.password;
		entity.updatedAt = timestamp;
		try {
			// ユーザ情報変更
			update(entity);
			// プロジェクトメンバー登録
			registerJoinedProjects(entity, joinedProjects);
			// プロジェクト権限登録
			registerProjectRoles(entity, joinedProjects);
		} catch (SQLRuntimeException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
		return findById(entity.id, true);
	}

	/**
     * 指定のユーザ群を退会処理する。
     * @param users
     */
	public void resignAll(List<User> users) throws PermissionException {
		// Users whose id matches no stored row are skipped, and each found user gets its own
		// timestamp.
		for (User user : users) {
            User entity = findById(user.id);
			if (entity != null) {
				entity.active = false;
				entity.updatedAt = new Timestamp(Calendar.getInstance()
						.getTimeInMillis());
				update(entity);
			}
		}
	}

	/**
	 * 対象のユーザのみを取得する。
	 * なお、対象が存在しない場合はnullが返却される点に注意。
	 * @param mail
	 * @return
	 */
	public User getByMail(String mail) throws PermissionException {
		// Unlike findByMail, a blank mail is rejected with an exception instead of returning null.
		if (StringUtil.isBlank(mail))
			throw new IllegalArgumentException();
		return selectJoined().where(new SimpleWhere().eq("mail", mail).eq("active", true))
        		.getSingleResult();
	}

	/**
     * グローバルロールを変更する。
     * @param users
     */
	public void updateGlobalRoles(List<UserRoleDto> users) {
		if (users == null)
			throw new IllegalArgumentException();
		// removed starts as every global role map and loses those of users processed below, so
		// maps of users absent from the list are deleted at the end: with maps for users 1, 2 and
		// 3 and a list of users 1 and 3, user 2's map goes.
		List<GlobalRoleMap> roleMaps = globalRoleMapService.findAll();
		List<GlobalRoleMap> removed = new ArrayList<GlobalRoleMap>(roleMaps);
		for (UserRoleDto user : users) {
			// A user whose role is null skips the pruning below too, so that user's existing map
			// is deleted.
			if (user.role == null) continue;
			Timestamp timestamp = new Timestamp(Calendar.getInstance()
					.getTimeInMillis());
			GlobalRoleMap map = globalRoleMapService.findByUserId(user.id);
			if (map == null) {
				map = new GlobalRoleMap();
				map.userId = user.id;
				map.roleId = user.role.id;
				map.createdAt = timestamp;
				map.updatedAt = timestamp;
				globalRoleMapService.insert(map);
			} else {
				// The row is written only when the role id changes, so updatedAt stays put for
				// unchanged roles.
				if (!map.roleId.equals(user.role.id)) {
					map.roleId = user.role.id;
					map.updatedAt = timestamp;
					globalRoleMapService.update(map);
				}
			}

			for (GlobalRoleMap global : roleMaps) {
				if (user.id.equals(global.userId)) {
					removed.remove(global);
				}
			}
		}
		if (removed.size() > 0) {
			jdbcManager.deleteBatch(removed).execute();
		}
	}

	/**
     * アクティブな管理者及び非アクティブな管理者を取得する。
     * @return
     * @throws PermissionException
     */
	public Map<String, List<UserRoleDto>> getAdminUsers() throws PermissionException {
		// Callers read the two lists back under the fixed keys activeAdminUsers and
		// inactiveAdminUsers.
		Map<String, List<UserRoleDto>> result = new HashMap<String, List<UserRoleDto>>();
		// 1.アクティブなユーザ
		result.put("activeAdminUsers", getActiveAdminUsers());
		// 2.管理者でないアクティブなユーザ
		result.put("inactiveAdminUsers", getInactiveAdminUsers());
		return result;
	}

	private List<UserRoleDto> getActiveAdminUsers() {
		// Filtering on the joined role name keeps users holding the administrator global role,
		// ordered by id.
		List<User> adminUsers = selectJoined().where(
				new SimpleWhere().eq("globalRoleMaps.role.roleName", RoleEnum.ADMINISTRATOR.getRoleName()))
				.orderBy("id")
				.getResultList();
		List<UserRoleDto> users = new ArrayList<UserRoleDto>();
		for (User user : adminUsers) {
			UserRoleDto dto = Beans.createAndCopy(UserRoleDto.class, user)
					.execute();
			// dto.role stays unset when no global role map was loaded.
			if (user.globalRoleMaps != null && user.globalRoleMaps.size() > 0) {
				// グローバルロールは一件のみなので
				dto.role = user.globalRoleMaps.get(0).role;
			}
			users.add(dto);
		}
		return users;
	}

	private List<UserRoleDto> getInactiveAdminUsers() {
		// Selects active users whose id is not among the users mapped to the administrator role
		// name, so the result holds active users who are not administrators.
		String sql = "SELECT * FROM USERS U WHERE ID NOT IN( "
				+ "\tSELECT IU.ID "
				+ "\tFROM USERS IU "
				+ "\tINNER JOIN GLOBAL_ROLE_MAPS GRM ON GRM.USER_ID = IU.ID "
				+ "\tINNER JOIN ROLES R ON R.ID = GRM.ROLE_ID "
				+ "\tWHERE R.ROLE_NAME = '"
				+ RoleEnum.ADMINISTRATOR.getRoleName()
				+ "')"
				+ "\tAND ACTIVE = 1";
		List<User> inactiveAdminUsers = findBySql(sql);
		List<UserRoleDto> users = new ArrayList<UserRoleDto>();
		for (User user : inactiveAdminUsers) {
			users.add(Beans.createAndCopy(UserRoleDto.class, user).execute());
		}
		return users;
	}

	/**
     * 全てのユーザを取得する。
     * @return
     * @throws PermissionException
     */
	public List<User> getAll() throws PermissionException {
		// selectJoined adds the active condition, so resigned users are left out.
		return selectJoined().orderBy("id").getResultList();
	}

	/**
     * 全アクティブユーザを取得する。
     * @return
     */
	public List<User> getAllUsers() {
		// No associations are joined here, and rows come in ascending id order.
		return select().where(new SimpleWhere().eq("active", true))
        		.orderBy(Operations.asc("id"))
        	.getResultList();
	}

	/**
     * プロジェクトに参加していないユーザを取得する。
     * @param projectId
     * @return
     */
	public List<User> getInactiveUsers(Integer projectId) {
		// A null project gives an empty list without a query.
		if (projectId == null)
			return new ArrayList<User>();
		// The project id binds to the single placeholder; the result is active users with no
		// membership row for that project.
		String sql = "select * from users where active = 1 and"
				+ " id not in (select user_id from project_members"
				+ " where project_id = ?)";
		return findBySql(sql, projectId);
	}

	/**
     * アクティブなユーザを取得する。
     * @param projectId
     * @return
     */
	public List<User> getActiveUsers(Integer projectId) {
		if (projectId == null)
			return new ArrayList<User>();
		// The conditional inner join keeps only members of the project, while the left joins
		// limited to the same project keep members who have no role there.
		return select()
				.innerJoin("projectMembers",
						new SimpleWhere().eq("projectMembers.projectId",
								projectId))
				.leftOuterJoin("projectRoleMaps",
						new SimpleWhere().eq("projectRoleMaps.projectId",
								projectId))
				.leftOuterJoin("projectRoleMaps.role")
				.where(new SimpleWhere().eq("active", true))
				.getResultList();
	}

	/**
     * ユーザエンティティリストをUserRoleDtoリストに変換する。
     * @param users
     * @return
     */
	public List<UserRoleDto> convert(List<User> users) {
		List<UserRoleDto> result = new ArrayList<UserRoleDto>();
		for (User user : users) {
			UserRoleDto dto = Beans.createAndCopy(UserRoleDto.class, user)
					.execute();
			// For getActiveUsers results the role maps are limited to one project, so index 0 is
			// that project's role; with none loaded dto.role stays unset.
			if (user.projectRoleMaps != null && user.projectRoleMaps.size() > 0) {
				// プロジェクト権限ロールは一件のみなので
				dto.role = user.projectRoleMaps.get(0).role;
			}
			result.add(dto);
		}
		return result;
	}

	/**
	 * ユーザーを登録する。
	 * 既に同一メールアドレスが存在する場合は無視。
	 * @param users
	 * @return
	 * @throws PermissionException
	 */
	public List<User> registerAll(List<User> users) throws PermissionException {
		// Without ignoreException the first insert failure propagates, and users inserted before
		// it are not in any returned list.
		return registerAll(users, false);
	}

    /**
     * ユーザーを登録する。
     * 既に同一メールアドレスが存在する場合は無視。
     * @param users
     * @param ignoreException flag for ignoring unexpected errors in batch application
     * @return
     * @throws PermissionException
     */
	public List<User> registerAll(List<User> users, boolean ignoreException)
			throws PermissionException {
		// One permission check covers the whole batch.
		accessControlService.checkPermission(ResourceEnum.USER,
				OperationEnum.CREATE);
		List<User> registeredUsers = new ArrayList<User>();
		for (User user : users) {
			// A user whose mail an active user already has is skipped and missing from the
			// returned list.
			if (findByMail(user.mail) != null)
				continue;
			// Unlike register, the caller's objects are modified and inserted directly.
			user.active = true;
			Timestamp timestamp = new Timestamp(Calendar.getInstance()
					.getTimeInMillis());
			user.registeredAt = timestamp;
			user.updatedAt = timestamp;
            try {
				insert(user);
				registeredUsers.add(user);
			} catch (SQLRuntimeException e) {
                // With ignoreException a failed user is logged, left out of the result and the
                // loop goes on.
                if (ignoreException) {
                    logger.error(e.getMessage(), e);
                } else {
                    throw e;
                }
			}
		}
		return registeredUsers;
	}
	/**
	 * ユーザが属するプロジェクトメンバーを登録する。
	 * @param user
	 * @param joinedProjects
	 */
	private void registerJoinedProjects(User user,
			List<ProjectRoleDto> joinedProjects) {
		// Null leaves memberships untouched, whereas an empty list removes every membership of the
		// user, since nothing is pruned from removed.
		if( joinedProjects == null )
			return;
		List<ProjectMember> members = projectMemberService
				.findByUserId(user.id);
		List<ProjectMember> removed = new ArrayList<ProjectMember>(members);
		Timestamp timestamp = new Timestamp(Calendar.getInstance()
				.getTimeInMillis());
		for (ProjectRoleDto dto : joinedProjects) {
			// A membership is inserted only for projects the user has not joined; with members of
			// projects 1 and 2 and a list of 2 and 3, project 3 is added and project 1 deleted.
			if(projectMemberService.findProjectMember( dto.id, user.id) == null ){
				// プロジェクトメンバーに未登録ならばメンバー登録
				ProjectMember entity = new ProjectMember();
				entity.projectId = dto.id;
				entity.userId = user.id;
				entity.createdAt = timestamp;
				entity.updatedAt = timestamp;
				projectMemberService.insert(entity);
			}
			for (ProjectMember member : members) {
				if( dto.id.equals(member.projectId) ){
					removed.remove(member);
				}
			}
		}
		if(removed.size() > 0){
			jdbcManager.deleteBatch(removed).execute();
		}
	}

	/**
	 * プロジェクト権限マップを登録する。
	 * @param user
	 * @param joinedProjects
	 */
	private void registerProjectRoles(User user,
			List<ProjectRoleDto> joinedProjects) {
		// Null leaves role maps untouched; an empty list deletes every project role map of the
		// user.
		if (joinedProjects == null)
			return;
		List<ProjectRoleMap> roleMaps = projectRoleMapService
				.findByUserId(user.id);
		List<ProjectRoleMap> removed = new ArrayList<ProjectRoleMap>(roleMaps);
		Timestamp timestamp = new Timestamp(Calendar.getInstance()
				.getTimeInMillis());
		for (ProjectRoleDto dto : joinedProjects) {
			// A project with a null role is not pruned either, so its existing role map is deleted
			// while the membership stays.
			if (dto.role == null)
				continue;
			ProjectRoleMap map = projectRoleMapService.findByProjectIdAndUserId(
					dto.id, user.id);
			if (map == null) {
				map = new ProjectRoleMap();
				map.projectId = dto.id;
				map.userId = user.id;
				map.roleId = dto.role.id;
				map.createdAt = timestamp;
				map.updatedAt = timestamp;
				projectRoleMapService.insert(map);
			} else {
				// The row is written only when the role id changes, leaving updatedAt as it was
				// otherwise.
				if (!map.roleId.equals(dto.role.id)) {
					map.roleId = dto.role.id;
					map.updatedAt = timestamp;
					projectRoleMapService.update(map);
				}
			}
			for (ProjectRoleMap roleMap : roleMaps) {
				if (dto.id.equals(roleMap.projectId)) {
					removed.remove(roleMap);
				}
			}
		}
		if (removed.size() > 0) {
			jdbcManager.deleteBatch(removed).execute();
		}
	}

	/**
	 * ユーザをメールアドレスによって取得する。
	 * Nullが返ってくる場合がある点に注意。
	 * @return
	 */
	User findByMail(String mail) {
		// A blank mail yields null, so register and renew pass the duplicate check for a blank
		// mail.
		if (StringUtils.isBlank(mail))
			return null;
		return select().where(new SimpleWhere().eq("mail", mail).eq("active", true))
				.getSingleResult();
	}

	@Override
	protected AutoSelect<User> selectJoined() {
		// Left outer joins keep users with no memberships or roles, and the condition limits
		// results to active users.
		return select()
				.leftOuterJoin("projectMembers")
				.leftOuterJoin("globalRoleMaps")
				.leftOuterJoin("globalRoleMaps.role")
				.leftOuterJoin("projectRoleMaps")
				.leftOuterJoin("projectRoleMaps.role")
				.where(new SimpleWhere().eq("active", true));
	}
}
