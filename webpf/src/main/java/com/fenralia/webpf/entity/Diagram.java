/*
 * Maps one row of the DIAGRAMS table: a named diagram with a URI and a model ID, belonging to one
 * JudeFile, plus the time its model was last updated. The JUDE_FILE_ID column is exposed both as
 * the Integer judeFileId and as the ManyToOne judeFile reference. The primary key is drawn from
 * the DIAGRAMS_ID_SEQ sequence on persist.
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
 * 図テーブルEntity
 *
 */
@Entity
@Table(name="DIAGRAMS")
public class Diagram implements Serializable {

	/**
	 * Kept at 1 so instances serialized by one build can still be read by another with the same
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * プライマリキーとする ID
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "DIAGRAM_GEN")
	@SequenceGenerator(name = "DIAGRAM_GEN", sequenceName = "DIAGRAMS_ID_SEQ")
	public Integer id;

	/**
	 * 図名
	 */
	@Column(name="DIAGRAM_NAME")
	public String diagramName;

	/**
	 * Judeファイルid
	 */
	@Column(name="JUDE_FILE_ID")
	public Integer judeFileId;

	/**
	 * Shares JUDE_FILE_ID with judeFileId, so after a load both hold the owning file's ID.
	 */
	@ManyToOne
	@JoinColumn(name="JUDE_FILE_ID" , referencedColumnName="ID")
	public JudeFile judeFile;

	/**
	 * uri
	 */
	public String uri;

	/**
	 * モデルID
	 */
	@Column(name="MODEL_ID")
	public String modelId;

	/**
	 * モデル更新日時
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="MODEL_UPDATED_AT")
	public Timestamp modelUpdatedAt;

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
        // Lists the scalar columns and the file ID only, not the judeFile object or the
        // timestamps. Null values print as the text null.
        StringBuilder builder = new StringBuilder();
        builder.append("Diagram [id=");
        builder.append(id);
        builder.append(", diagramName=");
        builder.append(diagramName);
        builder.append(", uri=");
        builder.append(uri);
        builder.append(", modelId=");
        builder.append(modelId);
        builder.append(", judeFileId=");
        builder.append(judeFileId);
        builder.append("]");
        return builder.toString();
    }

}
