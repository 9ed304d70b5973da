/*
 * Stand-in for the S2JDBC Where interface: criteria written with property paths, and their
 * parameters. Written from its callers.
 */
package org.seasar.extension.jdbc;

public interface Where {

    String getCriteria();

    Object[] getParams();
}
