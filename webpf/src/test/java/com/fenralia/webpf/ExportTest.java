/*
 * Runs end-to-end checks against one TestServer shared by every test. Before the tests it logs in
 * as administrator and imports projects, and it is stopped after them. uploadAndExport uploads a
 * model to project 1 and polls JUDE_FILES until the background export leaves status 1 or 2. The
 * tests check the diagram rows, downloads, error statuses, the upload size and licence limits, and
 * the exported SWF and thumbnail. All tests share one database, so rows added by one test stay
 * visible to the others.
 */
package com.fenralia.webpf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Uploads, the export, downloads, and the library calls. */
public class ExportTest {

    /**
     * Two lines of content; the first test expects two DIAGRAMS rows from it.
     */
    static final byte[] MODEL = "ClassDiagram Domain\nSequenceDiagram Login\n"
            .getBytes(StandardCharsets.UTF_8);

    static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        // Logs in first, since the uploads need the administrator's session. The CSV import
        // creates the projects that the uploads to project 1 rely on.
        server.request("/auth/login", WebActionsTest.ADMIN);
        server.upload("/import/project", "p.csv", WebActionsTest.PROJECTS.getBytes());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** Uploads a model to project 1 and waits until its export has ended; gives its status. */
    static int uploadAndExport(TestServer server, String name, byte[] content) throws Exception {
        // After the start-up runs, so that only one export takes up the file.
        Thread.sleep(Math.max(0, server.started + 1500 - System.currentTimeMillis()));
        // The plain upload action answers with the bare text SUCCESS.
        assertEquals("SUCCESS", server.upload("/upload/model", name, content, "projectId", "1")
                .text());
        try (Connection c = MigrationTest.open(server.dataStore)) {
            // Polls at most 100 times, 200 ms apart, so an export gets about 20 seconds. A missing
            // row, or status 1 or 2 (waiting or exporting), keeps it polling.
            for (int i = 0; i < 100; i++) {
                ResultSet rs = c.createStatement().executeQuery(
                        "SELECT STATUS FROM JUDE_FILES WHERE JUDE_FILE_NAME = '" + name + "'");
                if (rs.next() && rs.getInt(1) != 1 && rs.getInt(1) != 2) {
                    return rs.getInt(1);
                }
                Thread.sleep(200);
            }
        }
        throw new AssertionError("no export of " + name);
    }

    @Test
    public void uploadedModelIsExportedIntoDiagramsAndDownloads() throws Exception {
        // 0 is STATUS_OK.
        assertEquals(0, uploadAndExport(server, "model.asta", MODEL));
        try (Connection c = MigrationTest.open(server.dataStore)) {
            assertEquals(2, MigrationTest.scalar(c, "SELECT COUNT(*) FROM DIAGRAMS D JOIN "
                    + "JUDE_FILES J ON D.JUDE_FILE_ID = J.ID WHERE J.JUDE_FILE_NAME = 'model.asta'"));
        }
        // The stored copy under project 1 must come back byte for byte.
        assertArrayEquals(MODEL, server.request("/download/?file=1/1.asta", null).bytes);
        // The jsupload variant answers with a page in the language set by lang instead of bare
        // text.
        String page = server.upload("/jsupload/uploadJude", "page.asta", MODEL, "projectId", "1",
                "lang", "en").text();
        assertTrue(page, page.contains("The file was uploaded."));
        // A path that climbs out of the projects folder is answered with 404.
        assertEquals(404, server.request("/download/?file=../db/webpf.h2.db", null).status);
    }

    @Test
    public void exporterRunsFromAFolderWithASpaceInItsName() throws Exception {
        ServletContext application = server.context.getServletContext();
        // The exporter's library location is kept URL-encoded in this context attribute. It is
        // decoded, copied below a temporary folder whose name has a space, and set back encoded.
        String libraries = (String) application.getAttribute("webpf.libraries");
        File runner = new File(URLDecoder.decode(libraries, "UTF-8"));
        File copy = new File(Files.createTempDirectory("with space").toFile(), runner.getName());
        if (runner.isDirectory()) {
            FileUtils.copyDirectory(runner, copy);
        } else {
            FileUtils.copyFile(runner, copy);
        }
        application.setAttribute("webpf.libraries", URLEncoder.encode(copy.getPath(), "UTF-8"));
        try {
            assertEquals(0, uploadAndExport(server, "model.asta", MODEL));
        } finally {
            // Restored even on failure, so later tests use the original location.
            application.setAttribute("webpf.libraries", libraries);
        }
    }

    @Test
    public void brokenAndUnsupportedModelsGetTheirErrorStatus() throws Exception {
        // 5 is STATUS_BadProjectException, for content without diagrams; 4 is
        // STATUS_NotSupportedException, for the .txt name.
        assertEquals(5, uploadAndExport(server, "broken.asta", "no diagram\n".getBytes()));
        assertEquals(4, uploadAndExport(server, "model.txt", MODEL));
    }

    @Test
    public void uploadOverTheSizeLimitIsRefused() throws Exception {
        // 1,100,000 bytes is over the limit: the plain upload answers 413, while jsupload explains
        // the refusal in its page.
        assertEquals(413, server.upload("/upload/model", "large.asta", new byte[1100000],
                "projectId", "1").status);
        assertTrue(server.upload("/jsupload/uploadJude", "large.asta", new byte[1100000],
                "projectId", "1").text().contains("The file is larger than the size limit."));
    }

    @Test
    public void withoutLicenceTheSixthFileIsRefused() throws Exception {
        for (int i = 0; i < 10; i++) {
            int count;
            try (Connection c = MigrationTest.open(server.dataStore)) {
                count = MigrationTest.scalar(c, "SELECT COUNT(*) FROM JUDE_FILES");
            }
            TestServer.Response r = server.upload("/upload/model", "limit" + i + ".asta", MODEL,
                    "projectId", "1");
            // The count is taken before each upload. With 3 files stored, limit0 and limit1
            // succeed, and limit2, the sixth file, gets 500.
            if (count >= 5) {
                assertEquals(500, r.status);
                assertTrue(r.text(), r.text().contains("LimitReachedException"));
                String page = server.upload("/jsupload/uploadJude", "limit.asta", MODEL,
                        "projectId", "1").text();
                assertTrue(page, page.contains("reached the limit"));
                try (Connection c = MigrationTest.open(server.dataStore)) {
                    // Removes the files this test added, so other tests can still upload.
                    c.createStatement().execute(
                            "DELETE FROM JUDE_FILES WHERE JUDE_FILE_NAME LIKE 'limit%'");
                }
                return;
            }
            assertEquals("SUCCESS", r.text());
        }
        throw new AssertionError("no limit");
    }

    @Test
    public void exportedDiagramIsAValidSwfWithAThumbnail() throws Exception {
        uploadAndExport(server, "model.asta", MODEL);
        // Exports of file 1 in project 1 land here as 1.swf and 1.png.
        File dir = new File(server.dataStore, "projects/1/1");
        String swf = new File(dir, "1.swf").getPath();
        assertTrue(com.fenralia.webpf.util.SWFUtil.isSWFFormat(swf));
        assertTrue(com.fenralia.webpf.util.SWFUtil.isSupportedSize(swf));
        java.io.ByteArrayOutputStream dump = new java.io.ByteArrayOutputStream();
        com.fenralia.webpf.util.SWFUtil.dump(swf, new java.io.PrintStream(dump));
        assertTrue(dump.toString(), dump.toString().startsWith("[Header]"));
        File thumbnail = new File(dir, "thumb.png");
        com.fenralia.webpf.util.ThumbnailUtil.createThumbnail(new File(dir, "1.png"), thumbnail,
                40, 30);
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(thumbnail);
        // The thumbnail must fit within 40 by 30.
        assertTrue(image.getWidth() <= 40 && image.getHeight() <= 30);
    }
}
