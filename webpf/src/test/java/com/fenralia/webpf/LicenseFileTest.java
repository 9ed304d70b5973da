/*
 * Runs one server on a fresh data store that already holds an unsigned licence file, logs the
 * administrator in over AMF and on the web session, and imports users so a member account exists.
 * memberLogin checks whether the licence lets that member in, and then leaves the web session as
 * the administrator's. The name order lets the data-store test run while the licence written
 * before the start is still in place.
 */
package com.fenralia.webpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.fenralia.webpf.RemoteServicesTest.Client;
import com.fenralia.webpf.license.LicenseManager;

/**
 * A licence in the data store is read after the start, an uploaded one is checked
 * and installed; unsigned, both are invalid, so a member's login fails until it is reset.
 * The data store's licence is tested first, while the start-up licence is still there.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicenseFileTest {

    /**
     * Well-formed licence XML with open run and support terms whose signature does not verify; it
     * serves both as the file put in the data store and as every upload body.
     */
    static final byte[] UNSIGNED = ("<LICENSE><INFO><USER_KIND>astah_share</USER_KIND>"
            + "<USER_VERSION>2.6</USER_VERSION><USER_RUN_FROM>-</USER_RUN_FROM>"
            + "<USER_RUN_TO>-</USER_RUN_TO><USER_SUPPORT_FROM>-</USER_SUPPORT_FROM>"
            + "<USER_SUPPORT_TO>-</USER_SUPPORT_TO><USER_SIGNATURE>AAAA</USER_SIGNATURE>"
            + "</INFO></LICENSE>").getBytes(StandardCharsets.UTF_8);
    /**
     * Login form body for the imported member; the password field carries a hex digest, not plain
     * text.
     */
    static final String MEMBER = "mail=alice@example.com&password="
            + "a9993e364706816aba3e25717850c26c9cd0d89d";

    static TestServer server;
    static Client admin;

    @BeforeClass
    public static void start() throws Exception {
        File dataStore = Files.createTempDirectory("webpf").resolve("data").toFile();
        dataStore.mkdirs();
        // Written before the server starts, so the file is there when the licence check switches
        // to the data store.
        Files.write(new File(dataStore, "astah_share_license.xml").toPath(), UNSIGNED);
        server = RemoteServicesTest.server = new TestServer(dataStore);
        admin = RemoteServicesTest.login("admin@example.com", "admin");
        server.request("/auth/login", WebActionsTest.ADMIN);
        server.upload("/import/user", "u.csv", WebActionsTest.USERS.getBytes());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Returns the member's login status on a fresh web session, then opens another session and
     * logs the administrator back in for later requests.
     */
    static int memberLogin() throws Exception {
        server.newSession();
        int status = server.request("/auth/login", MEMBER).status;
        server.newSession();
        server.request("/auth/login", WebActionsTest.ADMIN);
        return status;
    }

    @Test
    public void licenceInTheDataStoreIsReadAfterTheStart() throws Exception {
        // Before the first reload the free limit applies and members log in.
        assertEquals(200, memberLogin());
        // Polls for up to about 10 s (100 tries, 100 ms apart) until the reloaded licence makes
        // the member's login fail.
        for (int i = 0; i < 100 && memberLogin() != 403; i++) {
            Thread.sleep(100);
        }
        assertEquals(server.dataStore, LicenseManager.getLicenseDirectory());
        assertEquals(403, memberLogin());
        admin.call("licenseService.resetLicense");
        assertEquals(200, memberLogin());
    }

    @Test
    public void uploadedLicenceIsCheckedAndInstalled() throws Exception {
        RemoteServicesTest.awaitLicenseReload();
        assertEquals("SUCCESS", server.upload("/upload/license", "l.xml", UNSIGNED).text());
        assertTrue(new File(server.dataStore, "astah_share_license.xml").isFile());
        assertEquals(403, memberLogin());
        admin.call("licenseService.resetLicense");
        assertEquals(200, memberLogin());
        // This upload path answers with an HTML page instead of the SUCCESS text, yet installs the
        // licence in the same way.
        String page = server.upload("/jsupload/uploadLicense", "l.xml", UNSIGNED).text();
        assertTrue(page, page.contains("The file was uploaded."));
        assertEquals(403, memberLogin());
        // A form body with no file part is refused with 415.
        assertEquals(415, server.request("/upload/license", "x=1").status);
    }
}
