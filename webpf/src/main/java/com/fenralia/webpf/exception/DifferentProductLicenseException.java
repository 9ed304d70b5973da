package com.fenralia.webpf.exception;

/**
 * Thrown when a licence file belongs to another product.
 */
public class DifferentProductLicenseException extends Exception {

    private static final long serialVersionUID = 1L;
}
