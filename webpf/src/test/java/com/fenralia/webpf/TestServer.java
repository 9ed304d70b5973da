/*
 * Runs the web app from src/main/webapp in an embedded Jetty server on a port the operating system
 * picks, pointing it at a data store directory through the webpf.dataStore system property, and
 * offers a minimal HTTP client against it. The constructor starts the server, so a new instance is
 * already serving, and stop must be called to shut it down. Both request and upload go through
 * send, which builds the URL from the connector's actual port and carries one cookie from each
 * response into the next request, so calls on one instance share a session until newSession clears
 * it.
 */
package com.fenralia.webpf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web app in embedded Jetty on a free port, over a temporary data store, and a small HTTP
 * client that keeps its session cookie.
 */
public class TestServer {

    /**
     * With the no-argument constructor, a not yet created data subfolder of a fresh temporary
     * directory.
     */
    public final File dataStore;
    /** When the server was up: both export executors run once a second after that. */
    public long started;
    public final WebAppContext context = new WebAppContext("src/main/webapp", "/");
    /**
     * Port 0 binds any free port, which is why url reads the port back from the connector instead
     * of using a constant.
     */
    private final Server server = new Server(0);
    private String cookie;

    public TestServer() throws Exception {
        this(Files.createTempDirectory("webpf").resolve("data").toFile());
    }

    public TestServer(File dataStore) throws Exception {
        this.dataStore = dataStore;
        // Set before server.start so the app can read it during startup; it is a JVM-wide
        // property, so constructing another TestServer replaces it.
        System.setProperty("webpf.dataStore", dataStore.getPath());
        context.setParentLoaderPriority(true);
        context.addOverrideDescriptor("src/test/resources/override-web.xml");
        // Limits the container jars scanned for annotations and tag libraries to those whose file
        // name contains apache-jsp.
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
                ".*/[^/]*apache-jsp[^/]*\\.jar$");
        // Puts annotation scanning ahead of the jetty-web.xml step in this server's configuration
        // list, so annotated servlets and listeners are registered.
        Configuration.ClassList.setServerDefault(server).addBefore(
                "org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                AnnotationConfiguration.class.getName());
        // A failing app startup then throws from server.start, so the constructor fails instead of
        // leaving a server that answers every request as unavailable.
        context.setThrowUnavailableOnStartupException(true);
        server.setHandler(context);
        server.start();
        started = System.currentTimeMillis();
    }

    public void stop() throws Exception {
        server.stop();
    }

    public String url(String path) {
        // Takes the first connector to be the ServerConnector created by new Server(0); its local
        // port is only known after start.
        return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
                + path;
    }

    /** A new client session: the next request starts without a cookie. */
    public void newSession() {
        cookie = null;
    }

    /** Status and body of a GET, or of a POST when form is given ("a=1&b=2"). */
    public Response request(String path, String form) throws IOException {
        // A null form sends no body, which leaves HttpURLConnection doing a GET; otherwise the
        // form is sent as UTF-8 url-encoded data.
        return send(path, form == null ? null : form.getBytes(StandardCharsets.UTF_8),
                "application/x-www-form-urlencoded");
    }

    /** A multipart POST of one file as formFile, with further text fields as name, value pairs. */
    public Response upload(String path, String fileName, byte[] content, String... fields)
            throws IOException {
        String boundary = "----webpf" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Fields are read in name, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i]
                    + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"formFile\"; "
                + "filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        body.write(content);
        // The CRLF before the closing boundary ends the file part, whose bytes are written
        // unchanged after the blank line of its header.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return send(path, body.toByteArray(), "multipart/form-data; boundary=" + boundary);
    }

    private Response send(String path, byte[] body, String contentType) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
        c.setRequestProperty("User-Agent", "webpf-test");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // Reading the response code sends the request and waits for the answer.
        int status = c.getResponseCode();
        String setCookie = c.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            // Only the name=value part is kept, dropping attributes such as Path; if several
            // Set-Cookie headers arrive, getHeaderField returns only the last one.
            cookie = setCookie.split(";")[0];
        }
        // Bodies of statuses 400 and above are on the error stream, because getInputStream throws
        // for them; getErrorStream can return null, hence the empty array below.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
        return new Response(status, bytes);
    }

    public static class Response {
        public final int status;
        public final byte[] bytes;

        Response(int status, byte[] bytes) {
            this.status = status;
            this.bytes = bytes;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
