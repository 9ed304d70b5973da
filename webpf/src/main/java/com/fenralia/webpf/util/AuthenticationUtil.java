/*
 * Answers authorization questions: whether the container was loaded from app.dicon, whether a User
 * or AuthUserDto holds a global role named like the administrator role, and whether a DTO carries
 * a session id. Both isAdmin overloads return false for null and share one role scan.
 */
package com.fenralia.webpf.util;

import com.fenralia.webpf.dto.AuthUserDto;
import com.fenralia.webpf.entity.GlobalRoleMap;
import com.fenralia.webpf.entity.Role;
import com.fenralia.webpf.entity.User;
import com.fenralia.webpf.service.RoleEnum;

import java.util.List;

import org.seasar.framework.container.S2Container;

public class AuthenticationUtil {
    
    public static final String SESSION_BIND_LOGIN = "LOGIN_AUTH";
    public static final String SESSION_BIND_USER_ID = "LOGIN_USER_ID";
    
    public static boolean isAppMode(S2Container container) {
        return "app.dicon".equals(container.getPath());
    }
    
    /**
     * Walks the list in order and returns true at the first entry whose role name equals
     * RoleEnum.ADMINISTRATOR's name; a null list, an empty list or entries without a role give
     * false.
     */
    private static boolean containsAdministratorRole(List<GlobalRoleMap> list) {
        if (list == null) {
            return false;
        }
        for (GlobalRoleMap g : list) {
            Role r = g.role;
            if (r != null) {
                if (r.roleName.equals(RoleEnum.ADMINISTRATOR.getRoleName())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public static boolean isAdmin(User user) {
        if (user == null) {
            return false;
        }
        return containsAdministratorRole(user.globalRoleMaps);
    }
    
    public static boolean isAdmin(AuthUserDto user) {
        if (user == null) {
            return false;
        }
        return containsAdministratorRole(user.globalRoleMaps);
    }
    
    public static boolean authenticated(AuthUserDto u){
    	// A null or empty sessionId means not authenticated; u itself must be non-null because its
    	// field is read without a check.
    	return u.sessionId != null && !u.sessionId.equals("");
    }
}
