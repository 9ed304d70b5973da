package com.fenralia.webpf.exception;

/**
 * Thrown when the target of an operation was changed or removed by someone else.
 */
public class AlreadyChangedException extends Exception {

    private static final long serialVersionUID = 1L;

    public AlreadyChangedException(String message) {
        super(message);
    }
}
