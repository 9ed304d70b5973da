/*
 * Stand-in for the Seasar2 S2ContainerFilter: binds the request and response (and so the session)
 * to the thread for the container's request and session components. Written from the project's
 * needs.
 */
package org.seasar.framework.container.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.seasar.framework.container.ExternalContext;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

public class S2ContainerFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        ExternalContext context = SingletonS2ContainerFactory.getContainer().getExternalContext();
        context.setRequest(request);
        context.setResponse(response);
        try {
            chain.doFilter(request, response);
        } finally {
            context.setRequest(null);
            context.setResponse(null);
        }
    }

    @Override
    public void destroy() {
    }
}
