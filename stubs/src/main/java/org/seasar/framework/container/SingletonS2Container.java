/*
 * Stand-in for the Seasar2 SingletonS2Container: looks a component up in the web app's container.
 * Written from its callers.
 */
package org.seasar.framework.container;

import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

public final class SingletonS2Container {

    private SingletonS2Container() {
    }

    public static <T> T getComponent(Class<T> componentClass) {
        return componentClass.cast(SingletonS2ContainerFactory.getContainer().getComponent(componentClass));
    }
}
