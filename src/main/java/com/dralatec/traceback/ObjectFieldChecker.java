/*
 * Answers true or false for one ObjectField during IAgent.getObjectField's search.
 */
package com.dralatec.traceback;

public interface ObjectFieldChecker {
    boolean check(ObjectField objectField);
}
