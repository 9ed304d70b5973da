/*
 * Stand-in for the Seasar2 InstanceType: where a component's instances live. SINGLETON: one per
 * container; PROTOTYPE: a new one per lookup; REQUEST / SESSION: one per HTTP request / session.
 * Written from its callers.
 */
package org.seasar.framework.container.annotation.tiger;

public enum InstanceType {
    SINGLETON, PROTOTYPE, REQUEST, SESSION
}
