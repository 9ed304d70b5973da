/*
 * Maps one row of REPLY_COMMENTS, a text reply posted by a User to a thread started by a Comment.
 * TARGET_ID holds the parent Comment's ID and backs both targetId and the comment reference;
 * USER_ID likewise backs userId and user. The ID comes from the REPLY_COMMENTS_ID_SEQ sequence.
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
 * スレッドへの返信DTO
 *
 */
@Entity
@Table(name="REPLY_COMMENTS")
public class ReplyComment implements Serializable {

    /**
     * Kept at 1 so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * ID
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "REPLY_COMMENT_GEN")
    @SequenceGenerator(name = "REPLY_COMMENT_GEN", sequenceName = "REPLY_COMMENTS_ID_SEQ")
    public Integer id;

    /**
     * 対象スレッドID
     */
    @Column(name="TARGET_ID")
    public Integer targetId;

    /**
     * Joins TARGET_ID to the ID of a Comment row, so a reply can be read together with its parent
     * thread. targetId holds the same value.
     */
    @ManyToOne
    @JoinColumn(name="TARGET_ID" , referencedColumnName="ID")
    public Comment comment;

    /**
     * 本文
     */
    public String text;

    /**
     * コメントしたユーザ
     */
    @Column(name="USER_ID")
    public Integer userId;

    /**
     * Shares USER_ID with userId and names the author of the reply.
     */
    @ManyToOne
    @JoinColumn(name="USER_ID" , referencedColumnName="ID")
    public User user;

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
        // Prints the reply's ID, its parent thread ID, its text and its author ID. The parent
        // Comment and User objects and the timestamps are left out.
        StringBuilder builder = new StringBuilder();
        builder.append("ReplyComment [id=");
        builder.append(id);
        builder.append(", targetId=");
        builder.append(targetId);
        builder.append(", text=");
        builder.append(text);
        builder.append(", userId=");
        builder.append(userId);
        builder.append("]");
        return builder.toString();
    }

}
