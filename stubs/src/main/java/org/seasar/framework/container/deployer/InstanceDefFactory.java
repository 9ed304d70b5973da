/*
 * Stand-in for the Seasar2 InstanceDefFactory: the scope constants. Written from its callers.
 */
package org.seasar.framework.container.deployer;

import org.seasar.framework.container.InstanceDef;
import org.seasar.framework.container.annotation.tiger.InstanceType;

public final class InstanceDefFactory {

    public static final InstanceDef PROTOTYPE = new InstanceDef(InstanceType.PROTOTYPE);

    public static final InstanceDef REQUEST = new InstanceDef(InstanceType.REQUEST);

    private InstanceDefFactory() {
    }
}
