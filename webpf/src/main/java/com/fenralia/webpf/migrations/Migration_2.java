/*
 * Adds eight foreign keys from COMMENTS, DIAGRAMS, JUDE_FILES, PROJECT_MEMBERS and REPLY_COMMENTS
 * to their parent tables' ID column on up, and drops the same keys on down. Before creating any
 * key, up clears orphaned references with raw SQL run through MigrationUtil, then adds each key
 * through Execute with either a cascading or a set-null rule. Each key comes from a public getter
 * that builds a fresh description named by createForeignKeyName, so up and down refer to the same
 * constraint names.
 */
package com.fenralia.webpf.migrations;

import com.eroi.migrate.Define;
import com.eroi.migrate.Execute;
import com.eroi.migrate.Migration;
import com.eroi.migrate.misc.SchemaMigrationException;
import com.eroi.migrate.schema.ForeignKey;

import java.sql.SQLException;

import org.seasar.framework.log.Logger;

public class Migration_2 implements Migration {
    private static final transient Logger logger = Logger.getLogger(Migration_2.class);

    private static final String PARENT_COLUMN_KEY = "ID";
    private static final String COMMENT_TABLE_NAME = "COMMENTS";
    private static final String CHILD_USER_COLUMN_NAME = "USER_ID";
    private static final String CHILD_DIAGRAM_COLUMN_NAME = "DIAGRAM_ID";
    private static final String DIAGRAM_TABLE_NAME = "DIAGRAMS";
    private static final String CHILD_JUDE_FILE_COLUMN_NAME = "JUDE_FILE_ID";
    private static final String PROJECT_TABLE_NAME = "JSPROJECTS";
    private static final String USER_TABLE_NAME = "USERS";
    private static final String JUDE_FILE_TABLE_NAME = "JUDE_FILES";
    private static final String CHILD_PROJECT_COLUMN_NAME = "PROJECT_ID";
    private static final String PROJECT_MEMBER_TABLE_NAME = "PROJECT_MEMBERS";
    private static final String REPLY_COMMENT_TABLE_NAME = "REPLY_COMMENTS";
    private static final String CHILD_COMMENT_FOR_REPLY_COLUMN_NAME = "TARGET_ID";

    /**
     * Used for the keys on DIAGRAMS, JUDE_FILES, PROJECT_MEMBERS and REPLY_COMMENTS.TARGET_ID, so
     * deleting or renumbering a parent deletes or updates those child rows too.
     */
    private static final String CASCADE = "ON UPDATE CASCADE ON DELETE CASCADE";

    /**
     * Used for COMMENTS.USER_ID, COMMENTS.DIAGRAM_ID and REPLY_COMMENTS.USER_ID, so those rows
     * outlive their parent with the reference cleared.
     */
    private static final String SET_NULL = "ON UPDATE SET NULL ON DELETE SET NULL";

    /**
     * Each TRIM statement mirrors the rule of the key it prepares: UPDATE ... SET NULL for the
     * set-null keys and DELETE for the cascading ones, so existing data ends up as the constraint
     * itself would leave it.
     */
    private static final String TRIM_USER_COMMENTS = "UPDATE COMMENTS SET USER_ID = NULL WHERE USER_ID NOT IN (SELECT ID FROM USERS)";
    private static final String TRIM_DIAGRAM_COMMENTS = "UPDATE COMMENTS SET DIAGRAM_ID = NULL WHERE DIAGRAM_ID NOT IN (SELECT ID FROM DIAGRAMS)";
    private static final String TRIM_JUDE_FILE_DIAGRAMS = "DELETE DIAGRAMS WHERE JUDE_FILE_ID NOT IN (SELECT ID FROM JUDE_FILES)";
    private static final String TRIM_PROJECT_JUDE_FILES = "DELETE JUDE_FILES WHERE PROJECT_ID NOT IN (SELECT ID FROM JSPROJECTS)";
    private static final String TRIM_PROJECT_PROJECT_MEMBERS = "DELETE PROJECT_MEMBERS WHERE PROJECT_ID NOT IN (SELECT ID FROM JSPROJECTS)";
    private static final String TRIM_USER_PROJECT_MEMBERS = "DELETE PROJECT_MEMBERS WHERE USER_ID NOT IN (SELECT ID FROM USERS)";
    private static final String TRIM_COMMENT_REPLY_COMMENTS = "DELETE REPLY_COMMENTS WHERE TARGET_ID NOT IN (SELECT ID FROM COMMENTS)";
    private static final String TRIM_USER_REPLY_COMMENTS = "UPDATE REPLY_COMMENTS SET USER_ID = NULL WHERE USER_ID NOT IN (SELECT ID FROM USERS)";

    @Override
    public void down() {
        logger.info("Migration_2.down()");
        // Drops only the constraints; rows that up deleted or nulled are not restored.
        Execute.dropForeignKey(getUserCommentForeignKey());
        Execute.dropForeignKey(getDiagramCommentForeignKey());
        Execute.dropForeignKey(getJudeFileDiagramForeignKey());
        Execute.dropForeignKey(getProjectJudeFileForeignKey());
        Execute.dropForeignKey(getProjectProjectMemberForeignKey());
        Execute.dropForeignKey(getUserProjectMemberForeignKey());
        Execute.dropForeignKey(getCommentReplyCommentForeignKey());
        Execute.dropForeignKey(getUserReplyCommentForeignKey());
    }

    @Override
    public void up() {
        logger.info("Migration_2.up()");
        try{
            // Remove or detach orphaned rows so the foreign keys can be created
            MigrationUtil.executeQuery(TRIM_USER_PROJECT_MEMBERS);
            MigrationUtil.executeQuery(TRIM_PROJECT_PROJECT_MEMBERS);
            // Deleting JUDE_FILES rows of missing projects runs before the DIAGRAMS trim, and that
            // before the COMMENTS trim, so rows orphaned by one step of the JSPROJECTS,
            // JUDE_FILES, DIAGRAMS, COMMENTS chain are caught by the next.
            MigrationUtil.executeQuery(TRIM_PROJECT_JUDE_FILES);
            MigrationUtil.executeQuery(TRIM_JUDE_FILE_DIAGRAMS);
            MigrationUtil.executeQuery(TRIM_DIAGRAM_COMMENTS);
            MigrationUtil.executeQuery(TRIM_USER_COMMENTS);
            MigrationUtil.executeQuery(TRIM_USER_REPLY_COMMENTS);
            MigrationUtil.executeQuery(TRIM_COMMENT_REPLY_COMMENTS);
            
            // Every trim finishes before the first key is added, so a trim that throws leaves no
            // new constraint behind; the trims' own changes are not rolled back here.
            Execute.addForeignKey(getUserCommentForeignKey(), SET_NULL);
            Execute.addForeignKey(getDiagramCommentForeignKey(), SET_NULL);
            Execute.addForeignKey(getJudeFileDiagramForeignKey(), CASCADE);
            Execute.addForeignKey(getProjectJudeFileForeignKey(), CASCADE);
            Execute.addForeignKey(getProjectProjectMemberForeignKey(), CASCADE);
            Execute.addForeignKey(getUserProjectMemberForeignKey(), CASCADE);
            Execute.addForeignKey(getCommentReplyCommentForeignKey(), CASCADE);
            Execute.addForeignKey(getUserReplyCommentForeignKey(), SET_NULL);
        } catch (SQLException e) {
            // up declares no checked exceptions, so the SQLException from the raw statements is
            // wrapped in this exception instead.
            throw new SchemaMigrationException("Failed to update m2", e);
        }
    }

    /**
     * Builds the constraint name as FK_, parent table, underscore, child table; USERS and COMMENTS
     * give FK_USERS_COMMENTS.
     */
    private String createForeignKeyName(String parentTable, String childTable) {
        StringBuilder builder = new StringBuilder();
        builder.append("FK_");
        builder.append(parentTable);
        builder.append("_");
        builder.append(childTable);
        return builder.toString();
    }

    /**
     * Each getter passes the key name, the parent table, its ID column, the child table and the
     * referencing column; USERS is the parent in three keys and PROJECT_MEMBERS the child in two,
     * told apart by name.
     */
    public ForeignKey getUserCommentForeignKey() {
        return Define.foreignKey(createForeignKeyName(USER_TABLE_NAME, COMMENT_TABLE_NAME),
                USER_TABLE_NAME, PARENT_COLUMN_KEY, COMMENT_TABLE_NAME, CHILD_USER_COLUMN_NAME);
    }

    public ForeignKey getDiagramCommentForeignKey() {
        return Define.foreignKey(createForeignKeyName(DIAGRAM_TABLE_NAME, COMMENT_TABLE_NAME),
                DIAGRAM_TABLE_NAME, PARENT_COLUMN_KEY, COMMENT_TABLE_NAME,
                CHILD_DIAGRAM_COLUMN_NAME);
    }

    public ForeignKey getJudeFileDiagramForeignKey() {
        return Define.foreignKey(createForeignKeyName(JUDE_FILE_TABLE_NAME, DIAGRAM_TABLE_NAME),
                JUDE_FILE_TABLE_NAME, PARENT_COLUMN_KEY, DIAGRAM_TABLE_NAME,
                CHILD_JUDE_FILE_COLUMN_NAME);
    }

    public ForeignKey getProjectJudeFileForeignKey() {
        return Define.foreignKey(createForeignKeyName(PROJECT_TABLE_NAME, JUDE_FILE_TABLE_NAME),
                PROJECT_TABLE_NAME, PARENT_COLUMN_KEY, JUDE_FILE_TABLE_NAME,
                CHILD_PROJECT_COLUMN_NAME);
    }

    public ForeignKey getProjectProjectMemberForeignKey() {
        return Define.foreignKey(
                createForeignKeyName(PROJECT_TABLE_NAME, PROJECT_MEMBER_TABLE_NAME),
                PROJECT_TABLE_NAME, PARENT_COLUMN_KEY, PROJECT_MEMBER_TABLE_NAME,
                CHILD_PROJECT_COLUMN_NAME);
    }

    public ForeignKey getUserProjectMemberForeignKey() {
        return Define.foreignKey(createForeignKeyName(USER_TABLE_NAME, PROJECT_MEMBER_TABLE_NAME),
                USER_TABLE_NAME, PARENT_COLUMN_KEY, PROJECT_MEMBER_TABLE_NAME,
                CHILD_USER_COLUMN_NAME);
    }

    /**
     * Reply rows point at COMMENTS through TARGET_ID rather than a column named after the parent
     * table.
     */
    public ForeignKey getCommentReplyCommentForeignKey() {
        return Define.foreignKey(createForeignKeyName(COMMENT_TABLE_NAME, REPLY_COMMENT_TABLE_NAME),
                COMMENT_TABLE_NAME, PARENT_COLUMN_KEY, REPLY_COMMENT_TABLE_NAME,
                CHILD_COMMENT_FOR_REPLY_COLUMN_NAME);
    }

    public ForeignKey getUserReplyCommentForeignKey() {
        return Define.foreignKey(createForeignKeyName(USER_TABLE_NAME, REPLY_COMMENT_TABLE_NAME),
                USER_TABLE_NAME, PARENT_COLUMN_KEY, REPLY_COMMENT_TABLE_NAME,
                CHILD_USER_COLUMN_NAME);
    }
}
