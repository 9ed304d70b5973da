/*
 * Adds a BIGINT STATUS column with default 0 to JUDE_FILES on up and drops that column on down,
 * logging each call first.
 */
package com.fenralia.webpf.migrations;

import com.eroi.migrate.Define;
import com.eroi.migrate.Execute;
import com.eroi.migrate.Migration;

import org.seasar.framework.log.Logger;

public class Migration_1 implements Migration {
    private static final transient Logger logger = Logger.getLogger(Migration_1.class);

    public void down() {
        logger.info("Migration_1.down()");
        Execute.dropColumn("STATUS", "JUDE_FILES");
    }

    public void up() {
        logger.info("Migration_1.up()");
        Execute.addColumn(Define.column("STATUS", Define.DataTypes.BIGINT,
                new Define.ColumnOption[] { Define.defaultValue(0) }), "JUDE_FILES");
    }
}
