/*
 * Carries one comment between layers. It holds the ids of its project, file, diagram and author,
 * along with its text, color, absolute and relative positions, timestamps, reply count and a
 * change-check object. It is Serializable and has only a no-argument constructor, so it is filled
 * field by field or by bean copying, as ReplyCommentDto does with Beans.createAndCopy.
 */
package com.fenralia.webpf.dto;

import com.fenralia.webpf.entity.Project;

import java.io.Serializable;
import java.sql.Timestamp;

public class CommentDto implements Serializable{
    private static final long serialVersionUID = 1L;
    public Integer id;
    public Integer projectId;
    public Project project;
    public Integer judeFileId;
    public Integer diagramId;
    public Integer userId;
    public String text;
    public String targetModel;
    public Long positionX;
    public Long positionY;
    public Long relativeX;
    public Long relativeY;
    /**
     * color is a primitive int, so an unset value reads as 0, while the Long and Integer fields
     * stay null.
     */
    public int color;
    public Timestamp createdAt;
    public Timestamp updatedAt;
    public Timestamp threadUpdatedAt;
    public Integer replyCount;
    public ChangeCheckDto changeCheck;

    //Attributes to set
    public String userName;
    public String diagramName;

    public CommentDto() {

    }

    @Override
    public String toString() {
        // Omits project, targetModel, the three timestamps, changeCheck and diagramName.
        StringBuilder builder = new StringBuilder();
        builder.append("CommentDto [id=").append(id).append(", text=").append(text)
                .append(", replyCount=").append(replyCount).append(", color=").append(color)
                .append(", positionX=").append(positionX).append(", positionY=").append(positionY)
                .append(", relativeX=").append(relativeX).append(", relativeY=").append(relativeY)
                .append(", projectId=").append(projectId).append(", judeFileId=").append(judeFileId)
                .append(", diagramId=").append(diagramId).append(", userId=").append(userId)
                .append(", userName=").append(userName).append("]");
        return builder.toString();
    }
}
