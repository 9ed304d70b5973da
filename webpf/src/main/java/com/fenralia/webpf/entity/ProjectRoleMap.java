/*
 * Maps one row of PROJECT_ROLE_MAPS, which assigns a User a Role within one Project. Its three
 * foreign keys, PROJECT_ID, USER_ID and ROLE_ID, are each mapped both as an Integer field and as a
 * ManyToOne reference on the same column. Each pair therefore reflects one stored value after a
 * read. The ID comes from the PROJECT_ROLE_MAPS_ID_SEQ sequence.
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
 * プロジェクトメンバに対して追加のロールを付与するためのテーブルEntity
 *
 */
@Entity
@Table(name="PROJECT_ROLE_MAPS")
public class ProjectRoleMap implements Serializable {

    /**
     * Kept at 1 so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * プライマリキーとする ID
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "PROJECT_ROLE_MAPS_GEN")
    @SequenceGenerator(name = "PROJECT_ROLE_MAPS_GEN", sequenceName = "PROJECT_ROLE_MAPS_ID_SEQ")
    public Integer id;

    /**
     * 対象プロジェクトID
     */
    @Column(name="PROJECT_ID")
    public Integer projectId;

    /**
     * Shares PROJECT_ID with projectId and limits the granted role to this project.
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
     * Shares USER_ID with userId and names the user who receives the role.
     */
    @ManyToOne
    @JoinColumn(name="USER_ID" , referencedColumnName="ID")
    public User user;

    /**
     * 追加ロールID
     */
    @Column(name="ROLE_ID")
    public Integer roleId;

    /**
     * Shares ROLE_ID with roleId and resolves to the Role being granted.
     */
    @ManyToOne
    @JoinColumn(name="ROLE_ID" , referencedColumnName="ID")
    public Role role;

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
        // Prints the row ID and all three foreign key IDs. The related entities and timestamps are
        // omitted.
        StringBuilder builder = new StringBuilder();
        builder.append("ProjectRoleMap [id=");
        builder.append(id);
        builder.append(", projectId=");
        builder.append(projectId);
        builder.append(", userId=");
        builder.append(userId);
        builder.append(", roleId=");
        builder.append(roleId);
        builder.append("]");
        return builder.toString();
    }

}
