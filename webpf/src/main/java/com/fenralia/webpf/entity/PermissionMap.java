/*
 * Maps one row of PERMISSION_MAPS, which links a Role to a Resource with an integer permission
 * value. Both foreign keys are mapped twice, once as Integer columns and once as ManyToOne
 * references on the same columns. The ID is drawn from the PERMISSION_MAPS_ID_SEQ sequence.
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
 * ロールとリソースを紐づくテーブルEntity
 *
 */
@Entity
@Table(name="PERMISSION_MAPS")
public class PermissionMap implements Serializable {

    /**
     * Kept at 1 so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * プライマリキーとする ID
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "PERMISSION_MAPS_GEN")
    @SequenceGenerator(name = "PERMISSION_MAPS_GEN", sequenceName = "PERMISSION_MAPS_ID_SEQ")
    public Integer id;

    /**
     * ロールID
     */
    @Column(name="ROLE_ID")
    public Integer roleId;

    /**
     * Shares ROLE_ID with roleId, resolving it to the Role that receives the permission.
     */
    @ManyToOne
    @JoinColumn(name="ROLE_ID" , referencedColumnName="ID")
    public Role role;

    /**
     * リソースID
     */
    @Column(name="RESOURCE_ID")
    public Integer resourceId;

    /**
     * Shares RESOURCE_ID with resourceId, resolving it to the Resource the permission applies to.
     */
    @ManyToOne
    @JoinColumn(name="RESOURCE_ID" , referencedColumnName="ID")
    public Resource resource;

    /**
     * パーミッション
     */
    public int permission;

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
        // permission is a primitive int, so a new instance that never set it prints permission=0
        // rather than null. Every other field here is an object and prints null until it is set.
        StringBuilder builder = new StringBuilder();
        builder.append("PermissionMap [id=");
        builder.append(id);
        builder.append(", roleId=");
        builder.append(roleId);
        builder.append(", resourceId=");
        builder.append(resourceId);
        builder.append(", permission=");
        builder.append(permission);
        builder.append("]");
        return builder.toString();
    }

}
