/*
 * Adds a BOOLEAN PUBLISHED column to JUDE_FILES and sets it to FALSE on every existing row on up;
 * down drops the column.
 */
package com.fenralia.webpf.migrations;

import com.eroi.migrate.Migration;
import com.eroi.migrate.misc.SchemaMigrationException;

import java.sql.SQLException;

import org.seasar.framework.log.Logger;

public class Migration_4 implements Migration {

    private static final transient Logger logger = Logger.getLogger(Migration_4.class);

    private static final String UP_ADD_COLUMN = "ALTER TABLE JUDE_FILES ADD COLUMN PUBLISHED BOOLEAN;";

    private static final String DOWN_DROP_COLUMN = "ALTER TABLE JUDE_FILES DROP COLUMN PUBLISHED;";

    private static final String UPDATE_DATA = "UPDATE JUDE_FILES SET PUBLISHED = FALSE;";

    @Override
    public void down() {
        logger.info("Migration_4.down()");
        try {
            MigrationUtil.executeQuery(DOWN_DROP_COLUMN);
        } catch (SQLException e) {
            throw new SchemaMigrationException("Failed to down m3", e);
        }
    }

    @Override
    public void up() {
        logger.info("Migration_4.up()");
        try {
            MigrationUtil.executeQuery(UP_ADD_COLUMN);
            // Must follow the ALTER, since it writes the column just added; without it existing
            // rows would keep PUBLISHED as NULL.
            MigrationUtil.executeQuery(UPDATE_DATA);
        } catch (SQLException e) {
            throw new SchemaMigrationException("Failed to update m4", e);
        }
    }

}
