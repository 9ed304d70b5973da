/*
 * Carries one reply: its own id, text, author and timestamps, the id of the comment it answers,
 * and that comment as a CommentDto. The comment can be set either from a CommentDto or from a
 * Comment entity, which is converted into a new CommentDto by copying same-named properties.
 */
package com.fenralia.webpf.dto;

import com.fenralia.webpf.entity.Comment;
import com.fenralia.webpf.entity.User;

import java.io.Serializable;
import java.sql.Timestamp;

import org.seasar.framework.beans.util.Beans;

public class ReplyCommentDto implements Serializable {
    private static final long serialVersionUID = 1L;

    public Integer id;
    public Integer targetId;
    /**
     * The field is private with two overloaded setters, so callers assign it through one of those
     * two setters.
     */
    private CommentDto comment;
    public String text;
    public Integer userId;
    public User user;
    public Timestamp createdAt;
    public Timestamp updatedAt;

    //Attributes to set
    public Integer judeFileId;
    public Integer projectId;
    public String userName;

    public void setComment(CommentDto comment) {
        this.comment = comment;
    }

    public void setComment(Comment comment) {
        // Beans.createAndCopy builds a new CommentDto and copies properties matched by name;
        // CommentDto fields with no counterpart in Comment keep their defaults.
        this.comment = Beans.createAndCopy(CommentDto.class, comment).execute();
    }

    public CommentDto getComment() {
        return this.comment;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ReplyCommentDto [id=").append(id).append(", text=").append(text)
                .append(", targetId=").append(targetId).append(", userId=").append(userId)
                .append(", userName=").append(userName).append("]");
        return builder.toString();
    }
}
