/*
 * Maps a row of the ROLES table through JPA, with ids drawn from the ROLES_ID_SEQ sequence. Its
 * three lists are the inverse sides of links owned by the global, project and permission map
 * entities. toString prints only the id and the name.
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
 * ロールテーブルEntity
 *
 */
@Entity
@Table(name="ROLES")
public class Role implements Serializable {

    /**
     * Version of the serialized form; change it on incompatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * プライマリキーとする ID
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ROLE_GEN")
    @SequenceGenerator(name = "ROLE_GEN", sequenceName = "ROLES_ID_SEQ")
    public Integer id;

    /**
     * ロール名 (RoleEnum role names)
     */
    @Column(name="ROLE_NAME")
    public String roleName;

    /**
     * 備考
     */
    public String note;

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
     * mappedBy names the role field of GlobalRoleMap, which owns the link, so editing this list
     * alone writes nothing to the database.
     */
    @OneToMany(mappedBy = "role")
    public List<GlobalRoleMap> globalRoleMaps;

    /**
     * Same inverse mapping for ProjectRoleMap rows.
     */
    @OneToMany(mappedBy = "role")
    public List<ProjectRoleMap> projectRoleMaps;

    /**
     * Same inverse mapping for PermissionMap, the entity that also refers to Resource.
     */
    @OneToMany(mappedBy = "role")
    public List<PermissionMap> permissionMaps;

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Leaves out note, the timestamps and the lists, so logging a role never reads the lists.
        StringBuilder builder = new StringBuilder();
        builder.append("Role [id=");
        builder.append(id);
        builder.append(", roleName=");
        builder.append(roleName);
        builder.append("]");
        return builder.toString();
    }

}
