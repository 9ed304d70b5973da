/*
 * JPA entity for the RESOURCES table. It has a sequence-generated id, a name column, an alias
 * column, and creation and update timestamps. It has no relations and no behaviour of its own.
 */
package com.fenralia.webpf.entity;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * リソーステーブルEntity. Not to be confused with javax.annotation.Resource; only PermissionMap
 * refers to it, from this package.
 */
@Entity
@Table(name="RESOURCES")
public class Resource implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * プライマリキーとする ID
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "RESOURCE_GEN")
    @SequenceGenerator(name = "RESOURCE_GEN", sequenceName = "RESOURCES_ID_SEQ")
    public Integer id;

    /**
     * リソース名 (ResourceEnum resource names)
     */
    @Column(name="RESOURCE_NAME")
    public String resourceName;

    /**
     * リソース別名
     */
    @Column(name="RESOURCE_ALIAS_NAME")
    public String resourceAliasName;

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

}
