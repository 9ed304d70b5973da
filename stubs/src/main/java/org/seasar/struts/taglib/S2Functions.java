/*
 * Stand-in for the SAStruts S2Functions EL functions: only url(). Written from its callers.
 */
package org.seasar.struts.taglib;

import javax.servlet.http.HttpServletRequest;

import org.seasar.struts.util.RequestUtil;
import org.seasar.struts.util.ResponseUtil;

public final class S2Functions {

    private S2Functions() {
    }

    /** The encoded URL of a path from the context root ("/embed/a/"; the views pass no other). */
    public static String url(String input) {
        HttpServletRequest request = RequestUtil.getRequest();
        return ResponseUtil.getResponse().encodeURL(request.getContextPath() + input);
    }
}
