package com.fenralia.webpf.task;

import java.io.InputStream;

import org.seasar.framework.log.Logger;

/**
 * The error standard is supported with <code>StreamCatcher</code> and the catcher logs the converted error captured from inputStream.
 * 
 */
public class ErrorStreamCatcher extends StreamCatcher {

    private static final transient Logger logger = Logger.getLogger(StreamCatcher.class);

    /**
     * Constructor.
     * 
     * @param inputStream
     *            inputStream to catch
     */
    public ErrorStreamCatcher(InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Log to Error.
     * 
     * @param message
     *            log
     */
    @Override
    protected void log(String message) {
        // Each message caught from the wrapped stream is logged at error level, so a child
        // process's stderr shows up as errors in this log.
        logger.error(message);
    }

}
