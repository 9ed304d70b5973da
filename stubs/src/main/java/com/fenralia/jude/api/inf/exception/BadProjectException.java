// Stand-in for the modelling tool's API exception for a model file that cannot be read.
package com.fenralia.jude.api.inf.exception;

/**
 * Thrown when a model file is broken or holds no diagram.
 */
public class BadProjectException extends Exception {

    private static final long serialVersionUID = 1L;

    public BadProjectException() {
        super();
    }
}
