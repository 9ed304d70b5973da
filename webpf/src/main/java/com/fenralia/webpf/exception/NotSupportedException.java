package com.fenralia.webpf.exception;

/**
 * Thrown when the exporter does not support the model file.
 */
public class NotSupportedException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotSupportedException() {
        super();
    }
}
