package com.fenralia.webpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.fenralia.webpf.tags.TrimUrlTag;

public class StartTest {

    /**
     * The server starts on a fresh data store with the H2 servers up, and its stop ends
     * every thread it started that would keep the JVM running (the embedded database stays open,
     * as the migrator never closes its connection, on daemon threads).
     */
    @Test
    public void startsAndStopsEveryThread() throws Exception {
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        TestServer server = new TestServer();
        assertTrue(server.dataStore + "/db", server.dataStore.toPath().resolve("db").toFile()
                .isDirectory());
        new Socket("localhost", 9092).close();
        new Socket("localhost", 8082).close();
        server.stop();
        Thread.sleep(500);
        Set<String> left = new HashSet<String>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.isAlive() && !t.isDaemon()) {
                left.add(t.getName());
            }
        }
        assertEquals(new HashSet<String>(), left);
    }

    /**
     * The upload and import pages render in the language of lang, with
     * their URLs trimmed of the session id, and a bad embed id shows the 404 page.
     */
    @Test
    public void pagesRender() throws Exception {
        TestServer server = new TestServer();
        try {
            TestServer.Response model = server.request("/jsupload/model?lang=ja", null);
            assertEquals(model.text(), 200, model.status);
            assertTrue(model.text(), model.text().contains("lang=\"ja\""));
            assertTrue(model.text(), model.text().contains("action=\"/jsupload/uploadJude\""));
            TestServer.Response user = server.request("/jsimport/user", null);
            assertTrue(user.text(), user.text().contains("action=\"/jsimport/importUser\""));
            TestServer.Response result = server.request("/jsupload/", null);
            assertTrue(result.text(), result.text().contains("id=\"result\""));
            TestServer.Response notFound = server.request("/embed/a/abc", null);
            assertEquals(404, notFound.status);
            assertTrue(notFound.text(), notFound.text().contains("Not found."));
        } finally {
            server.stop();
        }
    }
}
