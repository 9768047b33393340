package com.dallatec.control.link;

/**
 * An optional observer of ControlCenter's status replies; ControlCenter only tests for it.
 */
public interface StatusHandler {
}
