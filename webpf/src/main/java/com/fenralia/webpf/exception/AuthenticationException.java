package com.fenralia.webpf.exception;

/**
 * Thrown when a login fails or no user is logged in.
 */
public class AuthenticationException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthenticationException() {
        super();
    }

    public AuthenticationException(String message) {
        super(message);
    }
}
