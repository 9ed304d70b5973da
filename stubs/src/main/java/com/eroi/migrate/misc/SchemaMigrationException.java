/*
 * Stand-in for migrate4j's SchemaMigrationException (unchecked). Written from its callers.
 */
package com.eroi.migrate.misc;

public class SchemaMigrationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SchemaMigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
