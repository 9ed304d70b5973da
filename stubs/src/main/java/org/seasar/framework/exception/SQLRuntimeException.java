/*
 * Stand-in for the Seasar2 SQLRuntimeException: an unchecked wrapper of a SQLException.
 * Written from its callers.
 */
package org.seasar.framework.exception;

import java.sql.SQLException;

public class SQLRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SQLRuntimeException(SQLException cause) {
        super(cause.getMessage(), cause);
    }
}
