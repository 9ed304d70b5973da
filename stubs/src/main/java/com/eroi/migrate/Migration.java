/*
 * Stand-in for migrate4j's Migration interface: one schema step. Written from its implementations.
 */
package com.eroi.migrate;

public interface Migration {

    void up();

    void down();
}
