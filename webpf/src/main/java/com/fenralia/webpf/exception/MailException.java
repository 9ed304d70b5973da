package com.fenralia.webpf.exception;

/**
 * Thrown when a mail cannot be built or sent.
 */
public class MailException extends Exception {

    private static final long serialVersionUID = 1L;

    public MailException(Throwable cause) {
        super(cause);
    }
}
