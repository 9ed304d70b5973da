/*
 * Stand-in for the Seasar2 SingletonS2ContainerFactory: holds the one container of the web app.
 * Written from its callers.
 */
package org.seasar.framework.container.factory;

import org.seasar.framework.container.S2Container;

public final class SingletonS2ContainerFactory {

    private static S2Container container;

    private SingletonS2ContainerFactory() {
    }

    public static S2Container getContainer() {
        if (container == null) {
            throw new IllegalStateException("The container is not initialized.");
        }
        return container;
    }

    public static void setContainer(S2Container c) {
        container = c;
    }

    public static boolean hasContainer() {
        return container != null;
    }
}
