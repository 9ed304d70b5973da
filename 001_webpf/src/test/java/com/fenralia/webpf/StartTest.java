package com.fenralia.webpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void pagesRender() throws Exception {
        TestServer server = new TestServer();
        try {
            TestServer.Response model = server.request("/jsupload/model?lang=en", null);
            assertEquals(model.text(), 200, model.status);
            assertTrue(model.text(), model.text().contains("action=\"/jsupload/uploadJude\""));
            TestServer.Response user = server.request("/jsimport/user", null);
            assertTrue(user.text(), user.text().contains("action=\"/jsimport/importUser\""));
            TestServer.Response notFound = server.request("/embed/a/abc", null);
            assertEquals(404, notFound.status);
        } finally {
            server.stop();
        }
    }
}
