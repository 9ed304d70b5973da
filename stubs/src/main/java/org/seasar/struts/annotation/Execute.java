/*
 * Stand-in for the SAStruts @Execute annotation: marks an action method that RoutingFilter may run.
 * Written from its callers.
 */
package org.seasar.struts.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Execute {

    /** Whether input validation runs; the stand-in validates nothing. */
    boolean validator() default true;

    /** The path below the action path, with {name} placeholders; empty means the method name. */
    String urlPattern() default "";
}
