/*
 * Maps one row of GLOBAL_ROLE_MAPS, which assigns a Role to a User with no project attached. Each
 * of its two foreign keys, USER_ID and ROLE_ID, is mapped both as an Integer field and as a
 * ManyToOne reference on the same column. The ID comes from the GLOBAL_ROLE_MAPS_ID_SEQ sequence.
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
 * ユーザの全体に対するロールを持つテーブルEntity
 *
 */
@Entity
@Table(name="GLOBAL_ROLE_MAPS")
public class GlobalRoleMap implements Serializable {

    /**
     * Serialization version for this entity; keep it stable unless older serialized forms must be
     * rejected.
     */
    private static final long serialVersionUID = 1L;

    /**
     * プライマリキーとする ID
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "GLOBAL_ROLE_MAPS_GEN")
    @SequenceGenerator(name = "GLOBAL_ROLE_MAPS_GEN", sequenceName = "GLOBAL_ROLE_MAPS_ID_SEQ")
    public Integer id;

    /**
     * ユーザID
     */
    @Column(name="USER_ID")
    public Integer userId;

    /**
     * Reads the same USER_ID column as userId, so the two agree after a load.
     */
    @ManyToOne
    @JoinColumn(name="USER_ID" , referencedColumnName="ID")
    public User user;

    /**
     * ロールID
     */
    @Column(name="ROLE_ID")
    public Integer roleId;

    /**
     * Reads the same ROLE_ID column as roleId, giving the Role row the user holds.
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
        // Prints the row ID and both foreign key IDs only, skipping the related objects and
        // timestamps.
        StringBuilder builder = new StringBuilder();
        builder.append("GlobalRoleMap [id=");
        builder.append(id);
        builder.append(", roleId=");
        builder.append(roleId);
        builder.append(", userId=");
        builder.append(userId);
        builder.append("]");
        return builder.toString();
    }

}
