package com.fenralia.webpf.exception;

/**
 * Thrown when the user is not a member of the project.
 */
public class NotProjectMemberException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotProjectMemberException() {
        super();
    }
}
