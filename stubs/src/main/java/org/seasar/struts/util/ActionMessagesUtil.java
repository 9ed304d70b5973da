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

    /** Stores the errors under Globals.ERROR_KEY (the project adds errors once per request). */
    public static void addErrors(HttpServletRequest request, ActionMessages errors) {
        request.setAttribute(Globals.ERROR_KEY, errors);
    }
}
