/*
 * Moves the database schema one step forward with up() or back with down(). Going forward renames
 * JSPROJECTS to PROJECTS, drops three columns from USERS and JUDE_FILES, and adds timestamp and
 * link columns with foreign keys. It then creates seven sequences and the role, resource,
 * permission, recovery and key-value tables, seeds them, and backfills the new comment links. Each
 * step is a constant SQL string, often several semicolon-terminated statements, passed to
 * MigrationUtil.executeQuery, while whole-table drops go through Execute.dropTable. The steps must
 * run in the coded order, because later statements name tables, columns and sequences that earlier
 * ones create or rename.
 */
package com.fenralia.webpf.migrations;

import com.eroi.migrate.Execute;
import com.eroi.migrate.Migration;
import com.eroi.migrate.misc.SchemaMigrationException;

import java.sql.SQLException;

import org.seasar.framework.log.Logger;

/**
 * Has no instance fields, so up() and down() share nothing but the static SQL constants and the
 * logger.
 */
public class Migration_3 implements Migration {
    private static final transient Logger logger = Logger.getLogger(Migration_3.class);
    /**
     * Must run before UP_ADD_COLUMN, CREATE_TABLE, INSERT_DATA and UPDATE_DATA, because all of
     * them refer to the table as PROJECTS.
     */
    private static final String UP_RENAME_TABLE = "ALTER TABLE JSPROJECTS RENAME TO PROJECTS;";
    private static final String DOWN_RENAME_TABLE = "ALTER TABLE PROJECTS RENAME TO JSPROJECTS;";
    /**
     * Uses the ALTER COLUMN ... RENAME TO form. DOWN_RENAME_COLUMN reverses it with the two names
     * swapped, so the column keeps its data in both directions.
     */
    private static final String UP_RENAME_COLUMN = "ALTER TABLE COMMENTS ALTER COLUMN PARENT RENAME TO TARGET_MODEL;";
    private static final String DOWN_RENAME_COLUMN = "ALTER TABLE COMMENTS ALTER COLUMN TARGET_MODEL RENAME TO PARENT;";
    /**
     * The new link columns are nullable BIGINTs whose foreign keys use SET NULL on update and
     * delete. Deleting a user, project or file therefore clears the link rather than blocking the
     * delete or removing the row. Only COMMENTS.PROJECT_ID and JUDE_FILE_ID are filled later, by
     * UPDATE_DATA; JUDE_FILES.USER_ID stays NULL for existing rows.
     */
    private static final String UP_ADD_COLUMN =
            "ALTER TABLE PROJECT_MEMBERS ADD CREATED_AT TIMESTAMP DEFAULT CURRENT_TIMESTAMP();"
            + "ALTER TABLE PROJECT_MEMBERS ADD UPDATED_AT TIMESTAMP DEFAULT CURRENT_TIMESTAMP();"
            + "ALTER TABLE JUDE_FILES ADD COLUMN USER_ID BIGINT;"
            + "ALTER TABLE JUDE_FILES ADD CONSTRAINT FK_USERS_JUDE_FILES FOREIGN KEY (USER_ID) REFERENCES USERS(ID) ON UPDATE SET NULL ON DELETE SET NULL;"
            + "ALTER TABLE COMMENTS ADD COLUMN PROJECT_ID BIGINT;"
            + "ALTER TABLE COMMENTS ADD CONSTRAINT FK_PROJECTS_COMMENTS FOREIGN KEY (PROJECT_ID) REFERENCES PROJECTS(ID) ON UPDATE SET NULL ON DELETE SET NULL;"
            + "ALTER TABLE COMMENTS ADD COLUMN JUDE_FILE_ID BIGINT;"
            + "ALTER TABLE COMMENTS ADD CONSTRAINT FK_JUDE_FILES_COMMENTS FOREIGN KEY (JUDE_FILE_ID) REFERENCES JUDE_FILES(ID) ON UPDATE SET NULL ON DELETE SET NULL;";
    /**
     * Each foreign key is dropped before the column it is defined on. The columns that
     * UP_DROP_COLUMN removed come back empty.
     */
    private static final String DOWN_DROP_COLUMN =
            "ALTER TABLE JUDE_FILES DROP CONSTRAINT FK_USERS_JUDE_FILES;"
            + "ALTER TABLE JUDE_FILES DROP COLUMN USER_ID;"
            + "ALTER TABLE COMMENTS DROP CONSTRAINT FK_PROJECTS_COMMENTS;"
            + "ALTER TABLE COMMENTS DROP COLUMN PROJECT_ID;"
            + "ALTER TABLE COMMENTS DROP CONSTRAINT FK_JUDE_FILES_COMMENTS;"
            + "ALTER TABLE COMMENTS DROP COLUMN JUDE_FILE_ID;"
            + "ALTER TABLE PROJECT_MEMBERS DROP COLUMN CREATED_AT;"
            + "ALTER TABLE PROJECT_MEMBERS DROP COLUMN UPDATED_AT;"
            + "ALTER TABLE USERS ADD COLUMN ROLE INTEGER;"
            + "ALTER TABLE USERS ADD COLUMN AVATAR VARCHAR(255);"
            + "ALTER TABLE JUDE_FILES ADD COLUMN URI VARCHAR(255);";
    /**
     * Values held in USERS.ROLE, USERS.AVATAR and JUDE_FILES.URI are discarded. INSERT_DATA does
     * not carry the old ROLE values over: only user 1 gets a global role.
     */
    private static final String UP_DROP_COLUMN = "ALTER TABLE USERS DROP COLUMN ROLE;"
            + "ALTER TABLE USERS DROP COLUMN AVATAR;ALTER TABLE JUDE_FILES DROP COLUMN URI;";
    /**
     * Every sequence starts at 1, which INSERT_DATA relies on when it writes literal role and
     * resource IDs. These sequences must exist before CREATE_TABLE, because each table's ID
     * default names one of them.
     */
    private static final String CREATE_SEQUENCE =
            "CREATE SEQUENCE ROLES_ID_SEQ START WITH 1;"
            + "CREATE SEQUENCE RESOURCES_ID_SEQ START WITH 1;"
            + "CREATE SEQUENCE PROJECT_ROLE_MAPS_ID_SEQ START WITH 1;"
            + "CREATE SEQUENCE GLOBAL_ROLE_MAPS_ID_SEQ START WITH 1;"
            + "CREATE SEQUENCE PERMISSION_MAPS_ID_SEQ START WITH 1;"
            + "CREATE SEQUENCE RECOVERY_PASSWORDS_ID_SEQ START WITH 1;"
            + "CREATE SEQUENCE KVS_ID_SEQ START WITH 1;";

    /**
     * Each ID defaults to the next value of its own sequence, and NULL_TO_DEFAULT turns an
     * explicit NULL into that default, so INSERT_DATA can leave IDs out. The map tables cascade on
     * update and delete: removing a role also removes its permission rows and its project and
     * global role mappings. The UNIQUE clauses allow one row per project, user and role, one per
     * user and role, and one per role and resource. KVS uses KEY as its primary key, so there is
     * one value per key, while its ID still counts up from the sequence.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE ROLES("
            + "\tID BIGINT DEFAULT (NEXT VALUE FOR ROLES_ID_SEQ) NOT NULL NULL_TO_DEFAULT SEQUENCE ROLES_ID_SEQ,"
            + "\tROLE_NAME TEXT UNIQUE,"
            + "\tNOTE TEXT,"
            + "\tCREATED_AT TIMESTAMP DEFAULT CURRENT_TIMESTAMP(),"
            + "\tUPDATED_AT TIMESTAMP DEFAULT CURRENT_TIMESTAMP(),"
            + "\tPRIMARY KEY (ID));"
            + "CREATE TABLE RESOURCES("
            + "\tID BIGINT DEFAULT (NEXT VALUE FOR RESOURCES_ID_SEQ) NOT NULL NULL_TO_DEFAULT SEQUENCE RESOURCES_ID_SEQ,"
            + "\tRESOURCE_NAME TEXT UNIQUE,"
            + "\tRESOURCE_ALIAS_NAME TEXT,"
            + "\tCREATED_AT TIMESTAMP DEFAULT CURRENT_TIMESTAMP(),"
            + "\tUPDATED_AT TIMESTAMP DEFAULT CURRENT_TIMESTAMP(),"
            + "\tPRIMARY KEY (ID));"
            + "CREATE TABLE PROJECT_ROLE_MAPS("
            + "\tID BIGINT DEFAULT (NEXT VALUE FOR PROJECT_ROLE_MAPS_ID_SEQ) NOT NULL NULL_TO_DEFAULT SEQUENCE PROJECT_ROLE_MAPS_ID_SEQ,"
            + "\tPROJECT_ID BIGINT,"
            + "\tUSER_ID BIGINT,"
            + "\tROLE_ID BIGINT,"
            + "\tCREATED_AT TIMESTAMP DEFAULT CURRENT_TIMESTAMP(),"
            + "\tUPDATED_AT TIMESTAMP DEFAULT CURRENT_TIMESTAMP(),"
            + "\tPRIMARY KEY (ID),"
            + "\tUNIQUE(PROJECT_ID, USER_ID, ROLE_ID),"
            + "\tCONSTRAINT FK_PROJECTS_PROJECT_ROLE_MAPS FOREIGN KEY (PROJECT_ID) REFERENCES PROJECTS(ID) ON UPDATE CASCADE ON DELETE CASCADE,"
            + "\tCONSTRAINT FK_USERS_PROJECT_ROLE_MAPS FOREIGN KEY (USER_ID) REFERENCES USERS(ID) ON UPDATE CASCADE ON DELETE CASCADE,"
            + "\tCONSTRAINT FK_ROLES_PROJECT_ROLE_MAPS FOREIGN KEY (ROLE_ID) REFERENCES ROLES(ID) ON UPDATE CASCADE ON DELETE CASCADE);"
            + "CREATE TABLE GLOBAL_ROLE_MAPS("
            + "\tID BIGINT DEFAULT (NEXT VALUE FOR GLOBAL_ROLE_MAPS_ID_SEQ) NOT NULL NULL_TO_DEFAULT SEQUENCE GLOBAL_ROLE_MAPS_ID_SEQ,"
            + "\tUSER_ID BIGINT,"
            + "\tROLE_ID BIGINT,"
            + "\tCREATED_AT TIMESTAMP DEFAULT CURRENT_TIMESTAMP(),"
            + "\tUPDATED_AT TIMESTAMP DEFAULT CURRENT_TIMESTAMP(),"
            + "\tPRIMARY KEY (ID),"
            + "\tUNIQUE(USER_ID, ROLE_ID),"
            + "\tCONSTRAINT FK_USERS_GLOBAL_ROLE_MAPS FOREIGN KEY (USER_ID) REFERENCES USERS(ID) ON UPDATE CASCADE ON DELETE CASCADE,"
            + "\tCONSTRAINT FK_ROLES_GLOBAL_ROLE_MAPS FOREIGN KEY (ROLE_ID) REFERENCES ROLES(ID) ON UPDATE CASCADE ON DELETE CASCADE);"
            + "CREATE TABLE PERMISSION_MAPS("
            + "\tID BIGINT DEFAULT (NEXT VALUE FOR PERMISSION_MAPS_ID_SEQ) NOT NULL NULL_TO_DEFAULT SEQUENCE PERMISSION_MAPS_ID_SEQ,"
            + "\tROLE_ID BIGINT,"
            + "\tRESOURCE_ID BIGINT,"
            + "\tPERMISSION BIGINT,"
            + "\tCREATED_AT TIMESTAMP DEFAULT CURRENT_TIMESTAMP(),"
            + "\tUPDATED_AT TIMESTAMP DEFAULT CURRENT_TIMESTAMP(),"
            + "\tPRIMARY KEY (ID),"
            + "\tUNIQUE(ROLE_ID, RESOURCE_ID),"
            + "\tCONSTRAINT FK_ROLES_PERMISSION_MAPS FOREIGN KEY (ROLE_ID) REFERENCES ROLES(ID) ON UPDATE CASCADE ON DELETE CASCADE,"
            + "\tCONSTRAINT FK_RESOURCES_PERMISSION_MAPS FOREIGN KEY (RESOURCE_ID) REFERENCES RESOURCES(ID) ON UPDATE CASCADE ON DELETE CASCADE);"
            + "CREATE TABLE RECOVERY_PASSWORDS("
            + "   ID BIGINT DEFAULT (NEXT VALUE FOR RECOVERY_PASSWORDS_ID_SEQ) NOT NULL NULL_TO_DEFAULT SEQUENCE RECOVERY_PASSWORDS_ID_SEQ,"
            + "   USER_ID BIGINT,"
            + "   KEY TEXT,"
            + "   LANG TEXT DEFAULT 'en',"
            + "   STATUS INTEGER DEFAULT 0,"
            + "   CREATED_AT TIMESTAMP DEFAULT CURRENT_TIMESTAMP(),"
            + "   UPDATED_AT TIMESTAMP DEFAULT CURRENT_TIMESTAMP(),"
            + "   CONSTRAINT FK_USERS_RECOVERY_PASSWORDS FOREIGN KEY(USER_ID) REFERENCES USERS(ID) ON UPDATE CASCADE ON DELETE CASCADE);"
            + "CREATE TABLE PUBLIC.KVS("
            + "   ID BIGINT DEFAULT (NEXT VALUE FOR PUBLIC.KVS_ID_SEQ) NOT NULL NULL_TO_DEFAULT SEQUENCE PUBLIC.KVS_ID_SEQ,"
            + "   KEY TEXT NOT NULL,"
            + "   VALUE TEXT,"
            + "   CREATED_AT TIMESTAMP DEFAULT CURRENT_TIMESTAMP(),"
            + "   UPDATED_AT TIMESTAMP DEFAULT CURRENT_TIMESTAMP(),"
            + "   PRIMARY KEY(KEY));";
    /**
     * IDs follow insertion order on fresh sequences: administrator is role 1 and visitor is role
     * 5; system is resource 1 and reply_comment_other is resource 10. For example, (3, 6, 7) gives
     * member the value 7 on jude_file_other. Reordering either list changes which rows the
     * permission literals point at. User 1 joins every project it is not yet a member of, becomes
     * project_owner (role 2) in every project and administrator (role 1) globally. The != 1 filter
     * keeps user 1 from also getting the member role.
     */
    private static final String INSERT_DATA =
            "INSERT INTO ROLES(ROLE_NAME, NOTE) VALUES"
                    + "('administrator', 'astah* share Administrator'),"
                    + "   ('project_owner', 'Project Owner'),"
                    + "   ('member', 'Member'),"
                    + "   ('commentor', 'Commentor'),"
                    + "   ('visitor', 'Visitor');"
                    + "INSERT INTO RESOURCES(RESOURCE_NAME, RESOURCE_ALIAS_NAME) VALUES"
                    + "('system', ''),"
                    + "   ('project', ''),"
                    + "   ('user', ''),"
                    + "   ('project_member', ''),"
                    + "   ('jude_file_self', ''),"
                    + "   ('jude_file_other', ''),"
                    + "   ('comment_self', ''),"
                    + "   ('comment_other', ''),"
                    + "   ('reply_comment_self', ''),"
                    + "   ('reply_comment_other', '');"
                    + "INSERT INTO PERMISSION_MAPS(ROLE_ID, RESOURCE_ID, PERMISSION) VALUES"
                    + "(1, 1, " + 15 + "),"
                    + "   (1, 2, " + 15 + "),"
                    + "   (1, 3, " + 15 + "),"
                    + "   (1, 4, " + 15 + "),"
                    + "   (1, 5, " + 15 + "),"
                    + "   (1, 6, " + 15 + "),"
                    + "   (1, 7, " + 15 + "),"
                    + "   (1, 8, " + 15 + "),"
                    + "   (1, 9, " + 15 + "),"
                    + "   (1, 10, " + 15 + "),"
                    + "   (2, 2, " + 14 + "),"
                    + "   (2, 4, " + 15 + "),"
                    + "   (2, 5, " + 15 + "),"
                    + "   (2, 6, " + 15 + "),"
                    + "   (2, 7, " + 15 + "),"
                    + "   (2, 8, " + 15 + "),"
                    + "   (2, 9, " + 15 + "),"
                    + "   (2, 10, " + 15 + "),"
                    + "   (3, 2, " + 2 + "),"
                    + "   (3, 5, " + 15 + "),"
                    + "   (3, 6, " + 7 + "),"
                    + "   (3, 7, " + 15 + "),"
                    + "   (3, 8, " + 2 + "),"
                    + "   (3, 9, " + 15 + "),"
                    + "   (3, 10, " + 2 + "),"
                    + "   (4, 2, " + 2 + "),"
                    + "   (4, 5, " + 2 + "),"
                    + "   (4, 6, " + 2 + "),"
                    + "   (4, 7, " + 15 + "),"
                    + "   (4, 8, " + 2 + "),"
                    + "   (4, 9, " + 15 + "),"
                    + "   (4, 10, " + 2 + "),"
                    + "   (5, 2, " + 2 + "),"
                    + "   (5, 5, " + 2 + "),"
                    + "   (5, 6, " + 2 + "),"
                    + "   (5, 7, " + 2 + "),"
                    + "   (5, 8, " + 2 + "),"
                    + "   (5, 9, " + 2 + "),"
                    + "   (5, 10, " + 2 + ");"
                    + "INSERT INTO PROJECT_MEMBERS(PROJECT_ID, USER_ID) "
                    + "SELECT P.ID, 1 FROM PROJECTS P "
                    + "WHERE P.ID NOT IN (SELECT PROJECT_ID FROM PROJECT_MEMBERS WHERE USER_ID = 1);"
                    + "INSERT INTO PROJECT_ROLE_MAPS(PROJECT_ID, USER_ID, ROLE_ID) "
                    + "SELECT P.ID, 1, 2 FROM PROJECTS P;"
                    + "INSERT INTO PROJECT_ROLE_MAPS(PROJECT_ID, USER_ID, ROLE_ID) "
                    + "SELECT P.ID, U.ID, 3 FROM PROJECTS P INNER JOIN PROJECT_MEMBERS PM ON P.ID = PM.PROJECT_ID INNER JOIN USERS U ON U.ID = PM.USER_ID "
                    + "WHERE U.ID != 1;"
                    + "INSERT INTO GLOBAL_ROLE_MAPS(USER_ID, ROLE_ID) VALUES"
                    + "(1, 1);"
                    + "INSERT INTO PUBLIC.KVS(KEY, VALUE) VALUES"
                    + "   ('SMTP_SENDER_NAME', 'astah* share administrator'),"
                    + "   ('SMTP_LOGIN_ID', ''),"
                    + "   ('SMTP_MAIL', ''),"
                    + "   ('SMTP_SERVER', ''),"
                    + "   ('SMTP_PORT', '25');";

    /**
     * For each comment, follows DIAGRAM_ID to the diagram, then to its file and that file's
     * project, and copies the file and project IDs into the columns that UP_ADD_COLUMN added. Each
     * diagram row has one JUDE_FILE_ID and each file one PROJECT_ID, so the subquery yields at
     * most one row per comment.
     */
    private static final String UPDATE_DATA = "UPDATE COMMENTS C "
            + "SET (PROJECT_ID ,JUDE_FILE_ID ) = "
            + "SELECT P.ID, J.ID FROM PROJECTS P "
            + "INNER JOIN JUDE_FILES J ON J.PROJECT_ID = P.ID "
            + "INNER JOIN DIAGRAMS D ON D.JUDE_FILE_ID = J.ID "
            + "WHERE C.DIAGRAM_ID=D.ID";

    /**
     * Dependent map tables are dropped before ROLES and RESOURCES because they hold foreign keys
     * to them. Each table takes its ID sequence with it.
     */
    public void down() {
        // Logs entry before any SQL runs, so a failure can be placed after this message.
        logger.info("Migration_3.down()");
        try {
            Execute.dropTable("GLOBAL_ROLE_MAPS");
            Execute.dropTable("PROJECT_ROLE_MAPS");
            Execute.dropTable("PERMISSION_MAPS");
            Execute.dropTable("ROLES");
            Execute.dropTable("RESOURCES");
            // RECOVERY_PASSWORDS and KVS reference only USERS or nothing, so no other table here
            // depends on them.
            Execute.dropTable("RECOVERY_PASSWORDS");
            Execute.dropTable("KVS");
            // Reverses the column rename and the table rename from up(). DOWN_DROP_COLUMN runs
            // last; its constraints are dropped by name, so it works whether the referenced table
            // is called PROJECTS or JSPROJECTS.
            MigrationUtil.executeQuery(DOWN_RENAME_COLUMN);
            MigrationUtil.executeQuery(DOWN_RENAME_TABLE);
            MigrationUtil.executeQuery(DOWN_DROP_COLUMN);
        } catch (SQLException e) {
            // down() declares no checked exceptions, so each SQLException is wrapped in the
            // unchecked SchemaMigrationException with the original kept as the cause.
            throw new SchemaMigrationException("Failed to down m2", e);
        }
    }
    /**
     * Applies the forward schema change. Each step depends on the ones before it, and one failed
     * statement stops the remaining steps.
     */
    public void up() {
        logger.info("Migration_3.up()");
        try {
            // Clears ROLES so that the CREATE TABLE ROLES statement in CREATE_TABLE does not
            // collide with an existing table of that name.
            Execute.dropTable("ROLES");
            MigrationUtil.executeQuery(UP_RENAME_TABLE);
            // Drops the old columns before new ones are added. The two steps touch different
            // columns, so neither depends on the other's result.
            MigrationUtil.executeQuery(UP_DROP_COLUMN);
            MigrationUtil.executeQuery(UP_ADD_COLUMN);
            MigrationUtil.executeQuery(UP_RENAME_COLUMN);
            // Creates the sequences before the tables, whose ID defaults call NEXT VALUE FOR on
            // them.
            MigrationUtil.executeQuery(CREATE_SEQUENCE);
            // Creates PROJECT_ROLE_MAPS, whose foreign key references PROJECTS(ID). This works
            // only because UP_RENAME_TABLE has already run.
            MigrationUtil.executeQuery(CREATE_TABLE);
            // Runs on freshly created sequences, so the five roles get IDs 1 to 5 and the ten
            // resources IDs 1 to 10, matching the permission literals. Running it twice would
            // break on the UNIQUE role and resource names.
            MigrationUtil.executeQuery(INSERT_DATA);
            // Must come after UP_ADD_COLUMN, which creates COMMENTS.PROJECT_ID and JUDE_FILE_ID,
            // the columns this update fills.
            MigrationUtil.executeQuery(UPDATE_DATA);
        } catch (SQLException e) {
            // Wraps the SQLException in the unchecked SchemaMigrationException, the same way
            // down() does, keeping the original as the cause.
            throw new SchemaMigrationException("Failed to update m3", e);
        }
    }
}
