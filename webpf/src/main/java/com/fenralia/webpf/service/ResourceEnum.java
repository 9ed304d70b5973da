/*
 * Names the resources that permissions are checked against, each with a lowercase name that
 * toString also returns; the _SELF and _OTHER pairs split a resource by owner.
 */
package com.fenralia.webpf.service;

public enum ResourceEnum
{
    SYSTEM("system"),
    PROJECT("project"),
    USER("user"),
    PROJECT_MEMBER("project_member"),
    JUDE_FILE_SELF("jude_file_self"),
    JUDE_FILE_OTHER("jude_file_other"),
    COMMENT_SELF("comment_self"),
    COMMENT_OTHER("comment_other"),
    REPLY_COMMENT_SELF("reply_comment_self"),
    REPLY_COMMENT_OTHER("reply_comment_other");

    private String resourceName;

    ResourceEnum(final String resourceName)
    {
        this.resourceName = resourceName;
    }

    public String getResourceName()
    {
        return resourceName;
    }

    @Override
    public String toString()
    {
        return resourceName;
    }
}
