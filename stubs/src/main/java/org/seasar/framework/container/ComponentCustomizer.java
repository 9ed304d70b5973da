/*
 * Stand-in for the Seasar2 ComponentCustomizer. The project only passes it around (TaskCreator);
 * the container stand-in adds no aspects, so it has no members. Written from its callers.
 */
package org.seasar.framework.container;

public interface ComponentCustomizer {
}
