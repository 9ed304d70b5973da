/*
 * Stand-in for the Seasar2 @Component: on a class registered by naming convention it sets the
 * scope. Only the attribute the project uses. Written from its callers.
 */
package org.seasar.framework.container.annotation.tiger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Component {

    InstanceType instance() default InstanceType.SINGLETON;
}
