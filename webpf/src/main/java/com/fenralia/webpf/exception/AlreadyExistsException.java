package com.fenralia.webpf.exception;

/**
 * Thrown when a user, project or model file of the same name already exists. Unchecked.
 */
public class AlreadyExistsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AlreadyExistsException() {
        super();
    }

    public AlreadyExistsException(String message) {
        super(message);
    }
}
