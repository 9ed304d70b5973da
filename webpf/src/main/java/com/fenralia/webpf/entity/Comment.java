/*
 * Maps one row of the COMMENTS table as a JPA entity: a comment placed on a diagram at absolute
 * and relative coordinates, with a color, a reply count and the time its thread was last updated.
 * Each foreign key appears twice, once as a plain Integer column and once as a ManyToOne reference
 * joined on that same column. Code can read either the raw ID or the loaded entity, and both
 * reflect the same stored value after a read. The primary key is drawn from the COMMENTS_ID_SEQ
 * sequence when the entity is persisted.
 */
package com.fenralia.webpf.entity;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * コメントDTO
 *
 */
@Entity
@Table(name="COMMENTS")
public class Comment implements Serializable {

    /**
     * Kept at 1 so serialized instances stay compatible across builds. Change it only when older
     * serialized forms must stop being accepted.
     */
    private static final long serialVersionUID = 1L;

    /**
     * ID
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "COMMENT_GEN")
    @SequenceGenerator(name = "COMMENT_GEN", sequenceName = "COMMENTS_ID_SEQ")
    public Integer id;

    /**
     * 対象モデルID
     */
    @Column(name="TARGET_MODEL")
    public String targetModel;

    /**
     * 本文
     */
    public String text;

    /**
     * 位置X
     */
    @Column(name="POSITION_X")
    public Long positionX;

    /**
     * 位置Y
     */
    @Column(name="POSITION_Y")
    public Long positionY;

    /**
     * 相対位置X
     */
    @Column(name="RELATIVE_X")
    public Long relativeX;

    /**
     * 相対位置Y
     */
    @Column(name="RELATIVE_Y")
    public Long relativeY;

    /**
     * 色
     */
    public Integer color;

    /**
     * リプライ数
     */
    @Column(name="REPLY_COUNT")
    public Integer replyCount;

    /**
     * コメントしたユーザ
     */
    @Column(name="USER_ID")
    public Integer userId;

    /**
     * Joins to the User whose ID equals USER_ID, the same column that userId maps. Setting one
     * without the other leaves the object in memory inconsistent until it is reloaded.
     */
    @ManyToOne
    @JoinColumn(name="USER_ID" , referencedColumnName="ID")
    public User user;

    /**
     * プロジェクトID
     */
    @Column(name="PROJECT_ID")
    public Integer projectId;

    /**
     * PROJECT_ID backs both projectId and this reference to the owning Project.
     */
    @ManyToOne
    @JoinColumn(name="PROJECT_ID" , referencedColumnName="ID")
    public Project project;

    /**
     * Judeファイルid
     */
    @Column(name="JUDE_FILE_ID")
    public Integer judeFileId;

    /**
     * JUDE_FILE_ID is shared with judeFileId and points at the JudeFile the commented diagram
     * comes from.
     */
    @ManyToOne
    @JoinColumn(name="JUDE_FILE_ID" , referencedColumnName="ID")
    public JudeFile judeFile;

    /**
     * 図id
     */
    @Column(name="DIAGRAM_ID")
    public Integer diagramId;

    /**
     * DIAGRAM_ID is shared with diagramId. targetModel, by contrast, is a plain String and is not
     * linked to any entity here.
     */
    @ManyToOne
    @JoinColumn(name="DIAGRAM_ID" , referencedColumnName="ID")
    public Diagram diagram;

    /**
     * スレッド更新日時
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="THREAD_UPDATED_AT")
    public Timestamp threadUpdatedAt;

    /**
     * 作成日時
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="CREATED_AT")
    public Timestamp createdAt;

    /**
     * 更新日時
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="UPDATED_AT")
    public Timestamp updatedAt;


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Prints the foreign key IDs rather than the related entities, so the output stays one
        // flat line. targetModel and the timestamps are left out. Any null field prints as the
        // text null; for example, a new unsaved comment shows id=null.
        StringBuilder builder = new StringBuilder();
        builder.append("Comment [id=");
        builder.append(id);
        builder.append(", text=");
        builder.append(text);
        builder.append(", replyCount=");
        builder.append(replyCount);
        builder.append(", color=");
        builder.append(color);
        builder.append(", positionX=");
        builder.append(positionX);
        builder.append(", positionY=");
        builder.append(positionY);
        builder.append(", relativeX=");
        builder.append(relativeX);
        builder.append(", relativeY=");
        builder.append(relativeY);
        builder.append(", projectId=");
        builder.append(projectId);
        builder.append(", judeFileId=");
        builder.append(judeFileId);
        builder.append(", diagramId=");
        builder.append(diagramId);
        builder.append(", userId=");
        builder.append(userId);
        builder.append("]");
        return builder.toString();
    }

}
