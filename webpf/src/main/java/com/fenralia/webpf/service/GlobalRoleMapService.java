/*
 * Fetches a user's global role assignment, with its user and role inner-joined.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.entity.GlobalRoleMap;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.where.SimpleWhere;

public class GlobalRoleMapService extends AbstractService<GlobalRoleMap> {

    public GlobalRoleMap findByUserId(Integer userId) {
        // Expects at most one map per user, and the inner joins skip a map whose user or role is
        // missing.
        SimpleWhere where = new SimpleWhere();
        return selectJoined()
            .where(where.eq("userId", userId))
            .getSingleResult();
    }

    @Override
    protected AutoSelect<GlobalRoleMap> selectJoined() {
        return select()
            .innerJoin("user")
            .innerJoin("role");
    }
}
