/*
 * Drives the running app through one TestServer that all tests share: start logs in as the
 * administrator and imports two users and two projects, and each test then relies on that session
 * cookie and that data. A test that switches to another session logs the administrator back in
 * before it ends, so the next test still has the admin session. Project list checks use contains,
 * so they hold whether or not P3 from browserImportShowsTheResult has been added yet.
 */
package com.fenralia.webpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Login, project lists, CSV import and the JSON API through the running web app, on one data store. */
public class WebActionsTest {

    /**
     * Login form the app accepts for the administrator on a fresh data store, as the 200 in start
     * shows; the password field carries a fixed hex string rather than plain text.
     */
    static final String ADMIN = "mail=admin@example.com&password="
            + "d033e22ae348aeb5660fc2140aec35850c4da997";
    /**
     * The header row must be exactly username,mail,password, or the import answers 415; Alice's
     * password is the one administratorListsAllProjectsAndMemberNone logs in with.
     */
    static final String USERS = "username,mail,password\n"
            + "Alice,alice@example.com,a9d6c8324dd7c13bf798e82164c14c0bfe27f39f\n"
            + "Bob,bob@example.com,b\n";
    /**
     * Imported in order into an empty store, so P1 is expected to get id 1 in the project list.
     */
    static final String PROJECTS = "projectname,summary\nP1,first\nP2,second\n";

    static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        // Importing needs the global administrator role, so the login has to come before both
        // uploads.
        assertEquals(200, server.request("/auth/login", ADMIN).status);
        assertEquals("SUCCESS", upload("/import/user", USERS).text());
        assertEquals("SUCCESS", upload("/import/project", PROJECTS).text());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    static TestServer.Response upload(String path, String csv) throws Exception {
        // Every CSV goes up under the same file name as the formFile part, with no further fields.
        return server.upload(path, "data.csv", csv.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void loginAndLogout() throws Exception {
        server.newSession();
        // A wrong password is refused with 401, not with a page.
        assertEquals(401, server.request("/auth/login", "mail=admin@example.com&password=x").status);
        assertEquals(200, server.request("/auth/login", ADMIN).status);
        assertEquals(200, server.request("/auth/logout", null).status);
        // Once logged out, the project list is an empty ShareProjects element rather than an error
        // status.
        assertTrue(server.request("/project/list", null).text().contains("<ShareProjects/>"));
        // Restores the administrator session the other tests depend on.
        assertEquals(200, server.request("/auth/login", ADMIN).status);
    }

    @Test
    public void administratorListsAllProjectsAndMemberNone() throws Exception {
        String list = server.request("/project/list", null).text();
        assertTrue(list, list.contains("<ShareProject id=\"1\" name=\"P1\" summary=\"first\"/>"));
        assertTrue(list, list.contains("name=\"P2\""));
        server.newSession();
        assertEquals(200, server.request("/auth/login",
                "mail=alice@example.com&password=a9d6c8324dd7c13bf798e82164c14c0bfe27f39f").status);
        String own = server.request("/project/list", null).text();
        assertTrue(own, own.contains("<ShareProjects/>"));
        // A user without the global administrator role may not import.
        TestServer.Response refused = upload("/import/project", PROJECTS);
        // A refused permission comes back as status 500 with the reason in the body.
        assertEquals(500, refused.status);
        assertTrue(refused.text(), refused.text().contains("CREATE on project is not permitted."));
        // Back to the administrator so later tests keep their session.
        server.newSession();
        server.request("/auth/login", ADMIN);
    }

    @Test
    public void importRefusesBadCsvWithTheReason() throws Exception {
        // A wrong header is refused with 415, and the body names the header that was expected.
        TestServer.Response header = upload("/import/user", "name,mail,password\nX,x@x,p\n");
        assertEquals(415, header.status);
        assertTrue(header.text(), header.text().contains("username,mail,password"));
        // A row with an empty project name is refused in the same way as a wrong header.
        TestServer.Response row = upload("/import/project", "projectname,summary\n,empty name\n");
        assertEquals(415, row.status);
        assertTrue(row.text(), row.text().contains("projectname,summary"));
        // A url-encoded form with no file part is refused with 415 as well.
        assertEquals(415, server.request("/import/user", "x=1").status);
        // 1,100,000 zero bytes exceed the upload limit: the API answers 413, while the browser
        // page shows the reason as text.
        byte[] large = new byte[1100000];
        assertEquals(413, server.upload("/import/user", "large.csv", large).status);
        String page = server.upload("/jsimport/importUser", "large.csv", large).text();
        assertTrue(page, page.contains("The file is larger than the size limit."));
    }

    @Test
    public void browserImportShowsTheResult() throws Exception {
        // The jsimport endpoints answer with an HTML page reporting the outcome instead of a bare
        // result.
        String done = upload("/jsimport/importProject", "projectname,summary\nP3,third\n").text();
        assertTrue(done, done.contains("The file was uploaded."));
        String bad = upload("/jsimport/importUser", "x\ny\n").text();
        assertTrue(bad, bad.contains("The CSV file is not valid."));
        assertTrue(server.request("/project/list", null).text().contains("name=\"P3\""));
    }

    @Test
    public void apiShowsNoUnpublishedFile() throws Exception {
        // No file has been published in this data store, so the lists are empty and single lookups
        // return an empty object.
        assertEquals("{\"astahfiles\":[]}", server.request("/api/v1/astahfiles/", null).text());
        assertEquals("{\"diagrams\":[]}", server.request("/api/v1/diagrams/", null).text());
        assertEquals("{}", server.request("/api/v1/astahfiles/1", null).text());
        assertEquals("{}", server.request("/api/v1/diagrams/x", null).text());
        assertFalse(server.request("/api/v1/astahfiles/", null).text().isEmpty());
    }
}
