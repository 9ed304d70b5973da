package com.fenralia.webpf.task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.seasar.framework.log.Logger;

/**
 * Drains a stream, such as a child process's standard output, on its own thread and passes each
 * line to <code>log</code>, which logs it at info level.
 */
public class StreamCatcher extends Thread {

    private static final transient Logger logger = Logger.getLogger(StreamCatcher.class);

    private final InputStream inputStream;

    /**
     * Constructor.
     * 
     * @param inputStream
     *            inputStream to catch
     */
    public StreamCatcher(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Reads until the end of the stream; a read error ends the thread.
     */
    @Override
    public void run() {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                log(line);
            }
        } catch (IOException e) {
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Log to Info.
     * 
     * @param message
     *            log
     */
    protected void log(String message) {
        logger.info(message);
    }
}
