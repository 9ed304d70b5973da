package com.fenralia.webpf.exception;

/**
 * Thrown when exporting a model file fails.
 */
public class ExportException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExportException(String message) {
        super(message);
    }

    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
