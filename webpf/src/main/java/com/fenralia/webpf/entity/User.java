/*
 * Maps a row of the USERS table through JPA, with ids drawn from USERS_ID_SEQ; mail is the login
 * name. The three lists are inverse sides owned by ProjectMember, GlobalRoleMap and ProjectRoleMap
 * through their user field. toString prints the id, mail, name and active flag.
 */
package com.fenralia.webpf.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * ユーザテーブルEntity. UserRoleDto extends it, so it stays non-final.
 */
@Entity
@Table(name="USERS")
public class User implements Serializable {

    /**
     * Version of the serialized form; change it on incompatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * プライマリキーとする ID
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "USER_GEN")
    @SequenceGenerator(name = "USER_GEN", sequenceName = "USERS_ID_SEQ")
    public Integer id;

    /**
     * メールアドレス (login name)
     */
    public String mail;

    /**
     * パスワード
     */
    public String password;

    /**
     * ユーザ名
     */
    @Column(name="USER_NAME")
    public String userName;

    /**
     * 有効フラグ
     */
    public Boolean active;

    /**
     * 登録日時
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="REGISTERED_AT")
    public Timestamp registeredAt;

    /**
     * 更新日時
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="UPDATED_AT")
    public Timestamp updatedAt;

    /**
     * mappedBy names the user field of ProjectMember, which owns the link, so editing this list
     * alone writes nothing to the database.
     */
    @OneToMany(mappedBy = "user")
    public List<ProjectMember> projectMembers;

    /**
     * Same inverse mapping for GlobalRoleMap rows.
     */
    @OneToMany(mappedBy = "user")
    public List<GlobalRoleMap> globalRoleMaps;

    /**
     * Same inverse mapping for ProjectRoleMap rows.
     */
    @OneToMany(mappedBy = "user")
    public List<ProjectRoleMap> projectRoleMaps;

    /**
     * JPA needs this no-argument constructor to create the entity when it loads a row.
     */
    public User() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The password and the linked lists are left out.
        StringBuilder builder = new StringBuilder();
        // Gives for example User [id=3, mail=null, userName=admin, active=true]; a null field
        // prints as null.
        builder.append("User [id=");
        builder.append(id);
        builder.append(", mail=");
        builder.append(mail);
        builder.append(", userName=");
        builder.append(userName);
        builder.append(", active=");
        builder.append(active);
        builder.append("]");
        return builder.toString();
    }

}
