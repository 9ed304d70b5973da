/*
 * Maps one row of the KVS table: a generic key and value pair stored as two strings, with creation
 * and update times. key and value have no Column annotation, so they map to columns named after
 * the fields. The ID comes from the KVS_ID_SEQ sequence.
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
 * KVSテーブルEntity
 *
 */
@Entity
@Table(name="KVS")
public class KVS implements Serializable {

    /**
     * Kept at 1 so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    /**
     * プライマリキーとする ID
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "KVS_GEN")
    @SequenceGenerator(name = "KVS_GEN", sequenceName = "KVS_ID_SEQ")
    public Integer id;

    /**
     * キー
     */
    public String key;

    /**
     * バリュー
     */
    public String value;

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
        // Prints id, key and value in full, so a long value appears whole in any log line that
        // uses this method.
        StringBuilder builder = new StringBuilder();
        builder.append("KVS [id=");
        builder.append(id);
        builder.append(", key=");
        builder.append(key);
        builder.append(", value=");
        builder.append(value);
        builder.append("]");
        return builder.toString();
    }

}
