/*
 * Creates one FieldReflector and one FieldSearcher at construction and returns those same
 * instances from its getters.
 */
package com.dralatec.traceback.ads;

final public class ComponentHolder {
    private FieldReflector fieldReflector;
    private FieldSearcher fieldSearcher;

    public ComponentHolder() {
        fieldReflector = new FieldReflector();
        fieldSearcher = new FieldSearcher();
    }

    final public FieldReflector getFieldReflector() {
        return fieldReflector;
    }

    final public FieldSearcher getFieldSearcher() {
        return fieldSearcher;
    }
}
