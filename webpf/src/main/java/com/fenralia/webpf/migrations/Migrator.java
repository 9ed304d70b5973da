/*
 * Brings the database schema to the version held in the container's dataVersion component. migrate
 * takes a connection from the container's XA data source, passes it and this package name to the
 * migration engine, seeds an empty store from schema.sql, backs up the db directory and runs the
 * engine up to the target version. A store newer than the target is rejected with
 * DataVersionException; init only delegates to migrate.
 */
package com.fenralia.webpf.migrations;

import com.eroi.migrate.Configure;
import com.eroi.migrate.Engine;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.sql.XADataSource;

import org.apache.commons.io.FileUtils;
import org.h2.tools.RunScript;
import org.seasar.framework.container.S2Container;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

public class Migrator {
    private static final String MIGRATOR_PACKAGE_NAME = "com.fenralia.webpf.migrations";
    private static final String DATA_SOURCE_COMPONENT_NAME = "xaDataSource";
    private static final String DATA_VERSION_COMPONENT_NAME = "dataVersion";
    private static final String DATA_STORE_COMPONENT_NAME = "dataStore";
    private static final String DB_DIRECTORY_NAME = "db";
    private static final String BACKUP_DIRECTORY_NAME = "backup";
    private static final String SCHEMA_RESOURCE_NAME = "/schema.sql";

    public void init() throws SQLException, DataVersionException, IOException {
        migrate();
    }

    public static void migrate() throws SQLException, DataVersionException, IOException {
        S2Container container = SingletonS2ContainerFactory.getContainer();
        Connection connection = ((XADataSource) container
                .getComponent(DATA_SOURCE_COMPONENT_NAME)).getXAConnection().getConnection();
        Configure.configure(connection, MIGRATOR_PACKAGE_NAME);
        Integer dataVersion = (Integer) container.getComponent(DATA_VERSION_COMPONENT_NAME);
        int currentVersion = Engine.getCurrentVersion(connection);
        // An empty data store gets the version-0 schema that the migrations start from.
        if (currentVersion == 0
                && !connection.getMetaData().getTables(null, "PUBLIC", "USERS", null).next()) {
            // Runs only when PUBLIC.USERS is also absent, so a version-0 database that already has
            // tables is not reseeded; the script is read from the classpath as UTF-8.
            RunScript.execute(connection, new InputStreamReader(
                    Migrator.class.getResourceAsStream(SCHEMA_RESOURCE_NAME), "UTF-8"));
        }
        // Backup comes before the engine runs, so a failing migration leaves a copy at the old
        // version.
        if (currentVersion < dataVersion) {
            backup();
            Engine.migrate(dataVersion);
        }
        // currentVersion was read before migrating, so equal versions do nothing and only a newer
        // store is rejected.
        if (currentVersion > dataVersion) {
            throw new DataVersionException("This data version(" + currentVersion
                    + ") is not supported.");
        }
    }

    /**
     * Copies dataStore/db to backup/yyyy_MM_dd_HH_mm/db beside dataStore; two backups within the
     * same minute share one target directory.
     */
    private static void backup() throws IOException {
        S2Container container = SingletonS2ContainerFactory.getContainer();
        File dataStore = (File) container.getComponent(DATA_STORE_COMPONENT_NAME);
        Date now = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
        StringBuilder builder = new StringBuilder();
        builder.append(BACKUP_DIRECTORY_NAME);
        builder.append(File.separator);
        builder.append(df.format(now));
        builder.append(File.separator);
        builder.append(DB_DIRECTORY_NAME);
        FileUtils.copyDirectory(new File(dataStore, DB_DIRECTORY_NAME), new File(dataStore
                .getParentFile(), builder.toString()));
    }
}
