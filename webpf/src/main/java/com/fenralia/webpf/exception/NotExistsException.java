package com.fenralia.webpf.exception;

/**
 * Thrown when a requested record or file does not exist. Unchecked.
 */
public class NotExistsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotExistsException() {
        super();
    }

    public NotExistsException(String message) {
        super(message);
    }

    public NotExistsException(Throwable cause) {
        super(cause);
    }
}
