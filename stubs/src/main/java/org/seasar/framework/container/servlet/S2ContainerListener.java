/*
 * Stand-in for the Seasar2 S2ContainerListener: builds the web app's container from app.dicon at
 * start (the ServletContext is the component "application") and destroys it at shutdown.
 * Written from the project's needs.
 */
package org.seasar.framework.container.servlet;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.seasar.framework.container.factory.SingletonS2ContainerFactory;
import org.seasar.framework.container.impl.S2ContainerImpl;

public class S2ContainerListener implements ServletContextListener {

    private static final String PATH = "app.dicon";

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        S2ContainerImpl container = new S2ContainerImpl(PATH, sce.getServletContext());
        // Set first: init methods (the migrator) look the container up through the factory.
        SingletonS2ContainerFactory.setContainer(container);
        try {
            container.init();
        } catch (RuntimeException | Error e) {
            container.destroy();
            SingletonS2ContainerFactory.setContainer(null);
            throw e;
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        if (SingletonS2ContainerFactory.hasContainer()) {
            SingletonS2ContainerFactory.getContainer().destroy();
            SingletonS2ContainerFactory.setContainer(null);
        }
    }
}
