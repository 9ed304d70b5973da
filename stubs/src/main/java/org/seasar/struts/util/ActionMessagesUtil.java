/*
 * Stand-in for the SAStruts ActionMessagesUtil: keeps error messages in the request. Written from
 * its callers.
 */
package org.seasar.struts.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessages;

public final class ActionMessagesUtil {

    private ActionMessagesUtil() {
    }

    /** Adds the errors to those already stored under Globals.ERROR_KEY. */
    public static void addErrors(HttpServletRequest request, ActionMessages errors) {
        ActionMessages stored = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
        if (stored == null) {
            request.setAttribute(Globals.ERROR_KEY, errors);
        } else {
            stored.add(errors);
        }
    }
}
