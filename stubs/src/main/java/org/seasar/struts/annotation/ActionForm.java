/*
 * Stand-in for the SAStruts @ActionForm annotation: marks the action field holding the form that
 * RoutingFilter fills from the request. Written from its callers.
 */
package org.seasar.struts.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ActionForm {
}
