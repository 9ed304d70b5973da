/*
 * Stand-in for the Seasar2 S2Container interface: only the members this project and the other
 * stand-ins call. Written from its callers.
 */
package org.seasar.framework.container;

public interface S2Container {

    /** The component registered under a name (String) or for a class. */
    Object getComponent(Object componentKey);

    /** The path of the dicon file the container was built from. */
    String getPath();

    /** The web objects bound to the current thread. */
    ExternalContext getExternalContext();

    /** Runs the destroy methods of the components that were created. */
    void destroy();
}
