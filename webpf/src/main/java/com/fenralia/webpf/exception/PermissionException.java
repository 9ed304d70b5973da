package com.fenralia.webpf.exception;

/**
 * Thrown when the user's roles do not permit an operation on a resource.
 */
public class PermissionException extends Exception {

    private static final long serialVersionUID = 1L;

    public PermissionException(String resourceName, String operationName) {
        super(operationName + " on " + resourceName + " is not permitted.");
    }

    protected PermissionException(String message) {
        super(message);
    }
}
