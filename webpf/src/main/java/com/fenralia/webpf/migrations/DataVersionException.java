/*
 * Checked exception that Migrator throws when the database's schema version is newer than the
 * supported one.
 */
package com.fenralia.webpf.migrations;

class DataVersionException extends Exception {

    private static final long serialVersionUID = -5818254423165369960L;

    DataVersionException(String message){
        super(message);
    }
}
