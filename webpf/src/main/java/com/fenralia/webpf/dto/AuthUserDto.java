/*
 * Session-scoped holder of the logged-in user's account data together with their project
 * memberships and role maps; the container keeps one instance per HTTP session. clear resets the
 * fields for reuse, and toString prints only identifying fields.
 */
package com.fenralia.webpf.dto;

import com.fenralia.webpf.entity.GlobalRoleMap;
import com.fenralia.webpf.entity.ProjectMember;
import com.fenralia.webpf.entity.ProjectRoleMap;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance=InstanceType.SESSION)
public class AuthUserDto implements Serializable {
    private static final long serialVersionUID = 1L;

    public String sessionId;
    public Integer id;
    public String mail;
    public String password;
    public String userName;
    public Timestamp registeredAt;
    public Timestamp updatedAt;
    public boolean active;
    public List<ProjectMember> projectMembers;
    public List<GlobalRoleMap> globalRoleMaps;
    public List<ProjectRoleMap> projectRoleMaps;

    public void clear() {
        // sessionId becomes an empty string rather than null, unlike every other reference field
        // here, so a check for "no session" must test for emptiness.
        sessionId = "";
        registeredAt = null;
        updatedAt = null;
        id = null;
        mail = null;
        password = null;
        userName = null;
        active = false;
        projectMembers = null;
        globalRoleMaps = null;
        projectRoleMaps = null;
    };

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Leaves out password, the timestamps and the membership and role lists.
        builder.append("AuthUserDto [id=").append(id).append(", userName=").append(userName)
                .append(", mail=").append(mail).append(", sessionId=").append(sessionId)
                .append(", active=").append(active).append("]");
        return builder.toString();
    }
}
