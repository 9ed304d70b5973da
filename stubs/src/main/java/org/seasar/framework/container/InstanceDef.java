/*
 * Stand-in for the Seasar2 InstanceDef: the scope of a component's instances. The constants are in
 * deployer.InstanceDefFactory. Written from its callers.
 */
package org.seasar.framework.container;

import org.seasar.framework.container.annotation.tiger.InstanceType;

public final class InstanceDef {

    private final InstanceType type;

    public InstanceDef(InstanceType type) {
        this.type = type;
    }

    public InstanceType getType() {
        return type;
    }
}
