/*
 * Decides whether the logged-in user may perform an operation on a resource, either through global
 * role assignments or through roles held in one project. Each check counts PermissionMap rows
 * joined through role, role map and resource, and tests the operation's bit value against the
 * stored permission with bitand. Any matching row grants access. The public checkPermission
 * methods wrap the boolean and throw PermissionException on denial, so callers use them as guards.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.entity.PermissionMap;
import com.fenralia.webpf.entity.User;
import com.fenralia.webpf.exception.PermissionException;

public class AccessControlService extends AbstractService<User> {
    /**
     * A missing user, user id or argument counts as no authority, without running a query.
     */
    private boolean hasAuthority(ResourceEnum resource, OperationEnum operation) {
        if (authUserDto == null
                || authUserDto.id == null
                || resource == null
                || operation == null) {
            return false;
        }

        // More than zero PermissionMap rows for this user, resource name and operation bit means
        // granted.
        return (jdbcManager
            .from(PermissionMap.class)
            .innerJoin("role")
            .innerJoin("role.globalRoleMaps")
            .innerJoin("resource")
            .where(
                    "role.globalRoleMaps.userId = ? and resource.resourceName = ? and bitand(permission, ?)",
                    authUserDto.id,
                    resource.getResourceName(),
                    operation.getOperation())
            .getCount() > 0);
    }

    public void checkPermission(ResourceEnum resource, OperationEnum operation) throws PermissionException {
        if (!hasAuthority(resource, operation)) {
            throw new PermissionException(resource.getResourceName(), operation.name());
        }
    }

    /**
     * Scoped to one project: the role must reach the user through a project role map for
     * projectId. Global role maps are not consulted here.
     */
    private boolean hasAuthority(Integer projectId, ResourceEnum resource, OperationEnum operation) {
        if (authUserDto == null
                || authUserDto.id == null
                || projectId == null
                || resource == null
                || operation == null) {
            return false;
        }

        return (jdbcManager
                .from(PermissionMap.class)
                .innerJoin("role")
                .innerJoin("role.projectRoleMaps")
                .innerJoin("resource")
                .where(
                        "role.projectRoleMaps.projectId = ? and role.projectRoleMaps.userId = ? and resource.resourceName = ? and bitand(permission, ?)",
                        projectId,
                        authUserDto.id,
                        resource.getResourceName(),
                        operation.getOperation())
                .getCount() > 0);
    }

    public void checkPermission(Integer projectId, ResourceEnum resource, OperationEnum operation) throws PermissionException {
        if (!hasAuthority(projectId, resource, operation)) {
            throw new PermissionException(resource.getResourceName(), operation.name());
        }
    }
}
