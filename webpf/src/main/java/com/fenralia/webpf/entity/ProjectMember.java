/*
 * Maps one row of PROJECT_MEMBERS, recording that a User belongs to a Project. PROJECT_ID and
 * USER_ID each back both an Integer field and a ManyToOne reference, so code may read either the
 * ID or the loaded entity. The ID comes from the PROJECT_MEMBERS_ID_SEQ sequence.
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
 * プロジェクトメンバテーブルEntity
 *
 */
@Entity
@Table(name="PROJECT_MEMBERS")
public class ProjectMember implements Serializable {

    /**
     * Kept at 1 so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * プライマリキーとする ID
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "PROJECT_MEMBER_GEN")
    @SequenceGenerator(name = "PROJECT_MEMBER_GEN", sequenceName = "PROJECT_MEMBERS_ID_SEQ")
    public Integer id;

    /**
     * 対象プロジェクトID
     */
    @Column(name="PROJECT_ID")
    public Integer projectId;

    /**
     * Reads the same PROJECT_ID column as projectId, so both name the same project after a load.
     */
    @ManyToOne
    @JoinColumn(name="PROJECT_ID" , referencedColumnName="ID")
    public Project project;

    /**
     * 対象ユーザID
     */
    @Column(name="USER_ID")
    public Integer userId;

    /**
     * Reads the same USER_ID column as userId, so both name the same member after a load.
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
        // Prints the row ID and the two foreign key IDs, not the loaded Project or User.
        StringBuilder builder = new StringBuilder();
        builder.append("ProjectMember [id=");
        builder.append(id);
        builder.append(", projectId=");
        builder.append(projectId);
        builder.append(", userId=");
        builder.append(userId);
        builder.append("]");
        return builder.toString();
    }

}
