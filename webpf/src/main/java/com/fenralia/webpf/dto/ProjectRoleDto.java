/*
 * A Project with a Role attached; toString prints only the role and none of the inherited Project
 * fields.
 */
package com.fenralia.webpf.dto;

import com.fenralia.webpf.entity.Project;
import com.fenralia.webpf.entity.Role;

import java.io.Serializable;

public class ProjectRoleDto extends Project implements Serializable {
    private static final long serialVersionUID = 1L;

    public Role role;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ProjectRoleDto [role=").append(role).append("]");
        return builder.toString();
    }

}
