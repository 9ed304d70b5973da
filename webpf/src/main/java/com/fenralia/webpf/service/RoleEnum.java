package com.fenralia.webpf.service;

/**
 * Role names as seeded in ROLES.ROLE_NAME by Migration_3, in id order 1..5.
 */
public enum RoleEnum
{
    ADMINISTRATOR("administrator"),
    PROJECT_OWNER("project_owner"),
    MEMBER("member"),
    COMMENTOR("commentor"),
    VISITOR("visitor");

    private String roleName;

    RoleEnum(final String roleName)
    {
        this.roleName = roleName;
    }

    public String getRoleName()
    {
        return roleName;
    }

    @Override
    public String toString()
    {
        return roleName;
    }
}
