/*
 * Stand-in for the Seasar2 ExternalContext: the web objects of the current request, bound to the
 * thread by the container's filter. Written from its callers.
 */
package org.seasar.framework.container;

public interface ExternalContext {

    Object getRequest();

    void setRequest(Object request);

    Object getResponse();

    void setResponse(Object response);
}
