/*
 * Logs a user in by loading the active user with the given mail, comparing the password and, for
 * non-admins, checking the license status. It then copies the user into the session's authUserDto
 * and records the HTTP session id. Logout clears authUserDto and invalidates the session. The
 * request field must be set before either call, since both read its session.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.dto.AuthUserDto;
import com.fenralia.webpf.entity.User;
import com.fenralia.webpf.exception.AuthenticationException;
import com.fenralia.webpf.exception.LicenseException;
import com.fenralia.webpf.license.LicenseManager;
import com.fenralia.webpf.license.LicenseStatusEnum;
import com.fenralia.webpf.util.AuthenticationUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.beans.util.Beans;

public class AuthenticationService extends AbstractService<User> {
    public HttpServletRequest request;

    public AuthUserDto login(User loginUser) throws AuthenticationException, LicenseException {
        // Missing input is a caller error (IllegalArgumentException), not a failed login.
        if (loginUser == null
                || StringUtils.isBlank(loginUser.mail)
                || StringUtils.isBlank(loginUser.password)) {
            throw new IllegalArgumentException();
        }
        
        User user = getUser(loginUser.mail);
        
        if (user == null) {
            // sessionId is cleared on every failed credential check, so the shared DTO never keeps
            // a session id after a failed attempt.
            authUserDto.sessionId = null;
            throw new AuthenticationException(loginUser.mail + " not found.");
        }
        // A plain equals of the given password against the stored value.
        if (!loginUser.password.equals(user.password)) {
            authUserDto.sessionId = null;
            throw new AuthenticationException("Password incorrect.");
        }

        // Admins skip the license check. This throws before authUserDto is filled, so a licence
        // failure leaves the DTO unpopulated.
        if (!AuthenticationUtil.isAdmin(user) && !isValidLicenseStatus()) {
            throw new LicenseException(LicenseManager.getInstance().getStatus());
        }

        // Copies all user properties first, then sets sessionId, which the user entity does not
        // supply.
        Beans.copy(user, authUserDto).execute();
        authUserDto.sessionId = request.getSession().getId();

        return authUserDto;
    }

    /**
     * The mail is validated but not otherwise used, and the method always returns true when it
     * does not throw.
     */
    public boolean logoutUser(User logoutUser) {
        if (logoutUser == null
                || StringUtils.isBlank(logoutUser.mail)) {
            throw new IllegalArgumentException();
        }
        authUserDto.clear();

        request.getSession().invalidate();

        return true;
    }

    /**
     * ユーザ名（メールアドレス）でユーザを検索
     * 「配下のすべてのオブジェクト」 でカスケード
     * 
     * @param mail
     * @return user
     */
    private User getUser(String mail) {
        if (StringUtils.isBlank(mail)) {
            return null;
        }
        
        SimpleWhere where = new SimpleWhere();
        
        // Outer joins keep users who have no memberships or roles. Only active users match, and
        // getSingleResult expects at most one active user per mail.
        return select()
                .leftOuterJoin("projectMembers")
                .leftOuterJoin("globalRoleMaps")
                .leftOuterJoin("globalRoleMaps.role")
                .leftOuterJoin("projectRoleMaps")
                .leftOuterJoin("projectRoleMaps.role")
                .where(where.eq("mail", mail).eq("active", Boolean.TRUE))
                .getSingleResult();
    }

    /**
     * A missing license is accepted just like a valid one, and any other status blocks non-admin
     * logins.
     */
    private boolean isValidLicenseStatus() {
        return LicenseManager.getInstance().getStatus().equals(LicenseStatusEnum.VALID_LICENSE) 
            || LicenseManager.getInstance().getStatus().equals(LicenseStatusEnum.LICENSE_NOT_FOUND);
    }
}
