/*
 * Maps one row of the RECOVERY_PASSWORDS table, tying a user id to a key string, a status number
 * and a language code, stamped with creation and update times. The id comes from the
 * RECOVERY_PASSWORDS_ID_SEQ sequence when the row is first persisted. No link to a User entity is
 * mapped, so only the numeric userId is held.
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

@Entity
@Table(name="RECOVERY_PASSWORDS")
public class RecoveryPassword implements Serializable {

    /**
     * Version of the serialized form; change it on incompatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * プライマリキーとする ID
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "RECOVERY_PASSWORD_GEN")
    @SequenceGenerator(name = "RECOVERY_PASSWORD_GEN", sequenceName = "RECOVERY_PASSWORDS_ID_SEQ")
    public Integer id;

    /**
     * 対象ユーザID
     */
    public Integer userId;

    /**
     * キー
     */
    public String key;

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
     * ステータス
     */
    public Integer status;
    
    /**
     * 言語
     */
    public String lang;

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // One-line summary with id, userId, key, status and lang. Unset values print as null.
        StringBuilder builder = new StringBuilder();
        // The timestamps are left out. With only id 3 and userId 7 set, this yields
        // "RecoveryPassword [id=3, userId=7, key=null, status=null, lang=null]".
        builder.append("RecoveryPassword [id=");
        builder.append(id);
        builder.append(", userId=");
        builder.append(userId);
        builder.append(", key=");
        builder.append(key);
        builder.append(", status=");
        builder.append(status);
        builder.append(", lang=");
        builder.append(lang);
        builder.append("]");
        return builder.toString();
    }

}
