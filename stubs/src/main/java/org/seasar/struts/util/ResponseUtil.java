/*
 * Stand-in for the SAStruts ResponseUtil: the response of the current thread and writing text to
 * it. Written from its callers.
 */
package org.seasar.struts.util;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

public final class ResponseUtil {

    private ResponseUtil() {
    }

    public static HttpServletResponse getResponse() {
        return (HttpServletResponse) SingletonS2ContainerFactory.getContainer()
                .getExternalContext().getResponse();
    }

    /** Writes the text as text/plain in UTF-8. */
    public static void write(String text) {
        write(text, null);
    }

    /**
     * Writes the text in UTF-8 with the given content type (text/plain when null). After an
     * error was sent the text is dropped, as containers that suspend such a response do.
     */
    public static void write(String text, String contentType) {
        HttpServletResponse response = getResponse();
        if (response.getStatus() >= HttpServletResponse.SC_BAD_REQUEST) {
            return;
        }
        response.setContentType((contentType == null ? "text/plain" : contentType) + "; charset=UTF-8");
        try {
            OutputStream out = response.getOutputStream();
            out.write(text.getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
