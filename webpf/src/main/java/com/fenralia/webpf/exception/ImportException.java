package com.fenralia.webpf.exception;

/**
 * Thrown when a CSV import fails. The message is shown to the user as is.
 */
public class ImportException extends Exception {

    private static final long serialVersionUID = 1L;

    public ImportException(String message) {
        super(message);
    }

    public ImportException(Throwable cause) {
        super(cause);
    }
}
