package com.dralatec.traceback.ads;

final public class ComponentHolder {
    private FieldReflector stats;
    private FieldSearcher settings;

    public ComponentHolder() {
        stats = new FieldReflector();
        settings = new FieldSearcher();
    }

    final public FieldReflector getStats() {
        return stats;
    }

    final public FieldSearcher getSettings() {
        return settings;
    }
}
