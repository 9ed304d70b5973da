/*
 * Stand-in for the SAStruts S2Functions EL functions: only url(). Written from its callers.
 */
package org.seasar.struts.taglib;

import javax.servlet.http.HttpServletRequest;

import org.seasar.struts.filter.RoutingFilter;
import org.seasar.struts.util.RequestUtil;
import org.seasar.struts.util.ResponseUtil;

public final class S2Functions {

    private S2Functions() {
    }

    /**
     * The URL of a path: a path starting with '/' is taken from the context root, any other from
     * the path of the current action (or of the current page when no action runs).
     */
    public static String url(String input) {
        HttpServletRequest request = RequestUtil.getRequest();
        String base = "";
        if (!input.startsWith("/")) {
            base = (String) request.getAttribute(RoutingFilter.ACTION_PATH_KEY);
            if (base == null) {
                String servletPath = request.getServletPath();
                base = servletPath.substring(0, servletPath.lastIndexOf('/'));
            }
            base += "/";
        }
        return ResponseUtil.getResponse().encodeURL(request.getContextPath() + base + input);
    }
}
