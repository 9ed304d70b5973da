/*
 * Stand-in for the Seasar2 NamingConvention: the root packages under which the container registers
 * classes by name. Written from its callers.
 */
package org.seasar.framework.convention;

public interface NamingConvention {

    String[] getRootPackageNames();
}
