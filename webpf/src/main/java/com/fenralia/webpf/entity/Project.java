/*
 * JPA entity for the PROJECTS table. It holds a sequence-generated id, the name and summary, and
 * creation and update timestamps. It also has three one-to-many lists, each owned by the project
 * field of JudeFile, ProjectMember or ProjectRoleMap. toString reports only id, name and summary.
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
 * プロジェクトテーブルEntity. ProjectRoleDto extends it, so it stays non-final.
 */
@Entity
@Table(name="PROJECTS")
public class Project implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * プライマリキーとする ID. Migration_3 renamed the table JSPROJECTS but not its sequence.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "PROJECT_GEN")
    @SequenceGenerator(name = "PROJECT_GEN", sequenceName = "JSPROJECTS_ID_SEQ")
    public Integer id;

    /**
     * プロジェクト名
     */
    @Column(name="PROJECT_NAME")
    public String projectName;

    /**
     * 概要
     */
    public String summary;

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
     * The mapping is owned by JudeFile's project field, so this is the inverse side; adding a file
     * to this list alone stores no link.
     */
    @OneToMany(mappedBy = "project")
    public List<JudeFile> judeFiles;

    /**
     * Inverse side as well, owned by ProjectMember's project field.
     */
    @OneToMany(mappedBy = "project")
    public List<ProjectMember> projectMembers;

    /**
     * Inverse side as well, owned by ProjectRoleMap's project field.
     */
    @OneToMany(mappedBy = "project")
    public List<ProjectRoleMap> projectRoleMaps;

    /**
     * JPA needs this no-argument constructor to build instances from rows.
     */
    public Project() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The linked lists and the timestamps are left out.
        StringBuilder builder = new StringBuilder();
        // For id 3, name A and a null summary, the result reads Project [id=3, projectName=A,
        // summary=null].
        builder.append("Project [id=");
        builder.append(id);
        builder.append(", projectName=");
        builder.append(projectName);
        builder.append(", summary=");
        builder.append(summary);
        builder.append("]");
        return builder.toString();
    }

}
