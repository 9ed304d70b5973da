/*
 * Stand-in for the SAStruts RequestUtil: the request of the current thread. Written from its callers.
 */
package org.seasar.struts.util;

import javax.servlet.http.HttpServletRequest;

import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

public final class RequestUtil {

    private RequestUtil() {
    }

    public static HttpServletRequest getRequest() {
        return (HttpServletRequest) SingletonS2ContainerFactory.getContainer()
                .getExternalContext().getRequest();
    }
}
