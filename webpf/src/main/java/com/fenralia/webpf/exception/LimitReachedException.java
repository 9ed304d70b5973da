package com.fenralia.webpf.exception;

/**
 * Thrown when the number of model files has reached the licence limit.
 */
public class LimitReachedException extends Exception {

    private static final long serialVersionUID = 1L;

    public LimitReachedException() {
        super();
    }
}
