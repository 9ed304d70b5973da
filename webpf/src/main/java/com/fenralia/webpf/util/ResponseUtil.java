/*
 * Turns failures into HTTP error responses: handleError picks a status from the exception type,
 * and every sendError overload ends in the one that writes to an HttpServletResponse. Overloads
 * without a response argument take the current response from the Seasar Struts ResponseUtil.
 */
package com.fenralia.webpf.util;

import com.fenralia.webpf.exception.AuthenticationException;
import com.fenralia.webpf.exception.NotExistsException;
import com.fenralia.webpf.exception.NotProjectMemberException;
import com.fenralia.webpf.exception.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.seasar.framework.log.Logger;

public class ResponseUtil {
    
    private static final transient Logger logger = Logger.getLogger(ResponseUtil.class);
    
    /**
     * Sends an error response to the client using the specified status.
     * 
     * @param status
     *            HTTPステータス
     */
    public static void sendError(int status) {
        sendError(status, "");
    }
    
    public static void sendError(int status, String msg) {
    	sendError(org.seasar.struts.util.ResponseUtil.getResponse(), status, msg );
    }
    /**
     * Sends an error response to the client using the specified status.
     * 
     * @param status
     *            HTTPステータス
     */
    public static void sendError(HttpServletResponse response, int status) {
        sendError(response, status, "");
    }
    
    public static void sendError(HttpServletResponse response, int status, String msg) {
        try {
        	// An IOException from the container is logged and not rethrown, so callers never see a
        	// failed send.
        	response.sendError(status, msg);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }
    
    public static void handleError(Exception e) {
    	handleError(e, "");
    }
    
    /**
     * Tests use instanceof, so subclasses map like their parents. Membership and permission
     * failures both give 403, NullPointerException gives 400 and any other type 500; for example,
     * a NotExistsException sends 404 with msg.
     */
    public static void handleError(Exception e, String msg) {
    	if (e instanceof AuthenticationException) {
			sendError(HttpServletResponse.SC_UNAUTHORIZED, msg);
		} else if (e instanceof NotExistsException) {
			sendError(HttpServletResponse.SC_NOT_FOUND, msg);
		} else if (e instanceof NullPointerException) {
			sendError(HttpServletResponse.SC_BAD_REQUEST, msg);
		} else if (e instanceof NotProjectMemberException) {
			sendError(HttpServletResponse.SC_FORBIDDEN, msg);
		} else if (e instanceof PermissionException) {
			sendError(HttpServletResponse.SC_FORBIDDEN, msg);
		} else {
			sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg);
		}
    }
    
}
