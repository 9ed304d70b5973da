/*
 * A User with a Role attached; toString shows only the role and none of the inherited User fields.
 */
package com.fenralia.webpf.dto;

import com.fenralia.webpf.entity.Role;
import com.fenralia.webpf.entity.User;

import java.io.Serializable;

public class UserRoleDto extends User implements Serializable {
    private static final long serialVersionUID = 1L;

    public Role role;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UserRoleDto [role=").append(role).append("]");
        return builder.toString();
    }

}
