/*
 * Checks the schema migrations the server runs at start on the H2 file database in the data store,
 * and the MigrationH2 tool. open() connects to that database and scalar() reads the first column
 * of the first row. A version-zero database built from schema.sql is upgraded and backed up, and a
 * later start on it takes no new backup. The migration steps are walked down and up, a database at
 * a higher version stops the start, and the tool takes a database through a script and back.
 */
package com.fenralia.webpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;
import org.h2.tools.RunScript;
import org.junit.Test;

import com.eroi.migrate.Configure;
import com.fenralia.webpf.migrations.MigrationH2;
import com.fenralia.webpf.migrations.Migration_3;
import com.fenralia.webpf.migrations.Migration_4;

/** The schema migrations at the start, and the H2 conversion tool. */
public class MigrationTest {

    /**
     * The database sits at db/webpf under the data store.
     */
    static Connection open(File dataStore) throws SQLException {
        return DriverManager.getConnection("jdbc:h2:file:" + dataStore + "/db/webpf", "sa", "");
    }

    /**
     * Expects at least one row; on an empty result getInt throws.
     */
    static int scalar(Connection c, String sql) throws SQLException {
        ResultSet rs = c.createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void upgradeFromVersionZeroTakesABackupAndLaterStartsChangeNothing() throws Exception {
        File dataStore = Files.createTempDirectory("webpf").resolve("data").toFile();
        try (Connection c = open(dataStore)) {
            // Builds the old schema from the test resource, then adds one project with one member
            // so the upgrade has data to convert.
            RunScript.execute(c, new InputStreamReader(
                    MigrationTest.class.getResourceAsStream("/schema.sql"), "UTF-8"));
            c.createStatement().execute("INSERT INTO JSPROJECTS(PROJECT_NAME) VALUES('old')");
            c.createStatement().execute("INSERT INTO PROJECT_MEMBERS(PROJECT_ID, USER_ID) VALUES(1, 1)");
        }
        TestServer server = new TestServer(dataStore);
        server.stop();
        // Backups go to a backup folder beside the data store; this upgrade leaves exactly one
        // entry.
        File backups = new File(dataStore.getParentFile(), "backup");
        assertEquals(1, backups.list().length);
        // Removed so the second start can show that a database already at the latest version takes
        // no backup.
        FileUtils.deleteDirectory(backups);
        try (Connection c = open(dataStore)) {
            // After the upgrade the stored version is 4.
            assertEquals(4, scalar(c, "SELECT VERSION FROM VERSION"));
            // Migration_3 makes user 1 the owner of the existing project.
            assertEquals(2, scalar(c, "SELECT ROLE_ID FROM PROJECT_ROLE_MAPS WHERE USER_ID = 1"));
            assertEquals(1, scalar(c, "SELECT COUNT(*) FROM PROJECT_MEMBERS WHERE USER_ID = 1"));
            assertEquals(0, scalar(c, "SELECT COUNT(*) FROM JUDE_FILES"));
        }
        server = new TestServer(dataStore);
        server.request("/auth/login", WebActionsTest.ADMIN);
        assertTrue(server.request("/project/list", null).text().contains("name=\"old\""));
        server.stop();
        // The second start made no backup folder because the database was already at version 4.
        assertFalse(backups.exists());
    }

    @Test
    public void step3GoesDownToTheOldSchemaAndUpAgain() throws Exception {
        TestServer server = new TestServer();
        server.stop();
        try (Connection c = open(server.dataStore)) {
            // Sets the migration library to this connection and the package of numbered steps
            // before steps are run by hand.
            Configure.configure(c, "com.fenralia.webpf.migrations");
            // Steps go down in reverse order, 4 then 3, and up in order, 3 then 4.
            new Migration_4().down();
            new Migration_3().down();
            // COUNT skips nulls, so 0 means the ROLE and AVATAR columns hold no values after step
            // 3 is undone.
            assertEquals(0, scalar(c, "SELECT COUNT(ROLE) + COUNT(AVATAR) FROM USERS"));
            new Migration_3().up();
            new Migration_4().up();
            // Going up again restores the five roles.
            assertEquals(5, scalar(c, "SELECT COUNT(*) FROM ROLES"));
        }
    }

    @Test
    public void newerDatabaseIsRefused() throws Exception {
        TestServer server = new TestServer();
        server.stop();
        try (Connection c = open(server.dataStore)) {
            // Sets the stored version one above the 4 the upgrade reached.
            c.createStatement().execute("UPDATE VERSION SET VERSION = 5");
        }
        try {
            new TestServer(server.dataStore).stop();
            fail("started on a newer database");
        } catch (Exception e) {
            // The refusal arrives wrapped, and only the innermost cause carries the message.
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertEquals("This data version(5) is not supported.", cause.getMessage());
        }
    }

    @Test
    public void migrationH2ExportsAndImportsTheDatabase() throws Exception {
        File dir = Files.createTempDirectory("webpf").toFile();
        String db = new File(dir, "db/webpf").getPath();
        try (Connection c = DriverManager.getConnection("jdbc:h2:file:" + db, "sa", "")) {
            c.createStatement().execute("CREATE TABLE T(ID INT); INSERT INTO T VALUES(7)");
        }
        // Takes the database path and the script file; afterwards the old files sit in db.back
        // beside db and the rebuilt database still holds the row.
        MigrationH2.main(new String[] { db, new File(dir, "script.sql").getPath() });
        assertTrue(new File(dir, "db.back/webpf.h2.db").isFile());
        try (Connection c = DriverManager.getConnection("jdbc:h2:file:" + db, "sa", "")) {
            assertEquals(7, scalar(c, "SELECT ID FROM T"));
        }
    }
}
