package com.fenralia.webpf.exception;

/**
 * Thrown when no licence file is found.
 */
public class NoLicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoLicenseException() {
        super();
    }
}
