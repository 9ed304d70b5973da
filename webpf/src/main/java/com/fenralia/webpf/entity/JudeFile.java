/*
 * Maps one row of JUDE_FILES: a file record tied to a project and to the user who uploaded it,
 * with a file name, a thumbnail URL, a numeric status and a published flag. Unlike the explicit
 * PROJECT_ID and USER_ID columns behind projectId and userId, the project and user references
 * carry no JoinColumn. JPA therefore derives their join column names from its defaults. IDs come
 * from the JUDE_FILES_ID_SEQ sequence.
 */
package com.fenralia.webpf.entity;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name="JUDE_FILES")
public class JudeFile implements Serializable {

    /**
     * Kept at 1 for serialization compatibility between builds with the same fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * プライマリキーとする ID
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "JUDE_FILE_GEN")
    @SequenceGenerator(name = "JUDE_FILE_GEN", sequenceName = "JUDE_FILES_ID_SEQ")
    public Integer id;

    /**
     * 対象プロジェクトID
     */
    @Column(name="PROJECT_ID")
    public Integer projectId;

    /**
     * Has no explicit JoinColumn, so the join column name follows JPA's default for a field named
     * project.
     */
    @ManyToOne
    public Project project;

    /**
     * アップロードしたユーザ
     */
    @Column(name="USER_ID")
    public Integer userId;

    /**
     * Has no explicit JoinColumn, so the join column name follows JPA's default for a field named
     * user.
     */
    @ManyToOne
    public User user;

    /**
     * judeファイル名
     */
    @Column(name="JUDE_FILE_NAME")
    public String judeFileName;

    /**
     * サムネイルURL
     */
    @Column(name="THUMBNAIL_URL")
    public String thumbnailUrl;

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
     * 公開ステータス
     *  true: 公開 / false: 非公開
     */
    public Boolean published;


	/**
	 * コンストラクタ
	 */
	public JudeFile() {
		// Starts every new instance as not published, so a file stays private until published is
		// set to true. status, the IDs and the timestamps start as null.
		super();
		this.published = Boolean.FALSE;
	}


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Prints the name, thumbnail, status and owner IDs. published, the timestamps and the
        // related objects are omitted.
        StringBuilder builder = new StringBuilder();
        builder.append("JudeFile [id=");
        builder.append(id);
        builder.append(", judeFileName=");
        builder.append(judeFileName);
        builder.append(", thumbnailUrl=");
        builder.append(thumbnailUrl);
        builder.append(", status=");
        builder.append(status);
        builder.append(", projectId=");
        builder.append(projectId);
        builder.append(", userId=");
        builder.append(userId);
        builder.append("]");
        return builder.toString();
    }

}
