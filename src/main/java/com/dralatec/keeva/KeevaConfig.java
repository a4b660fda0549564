package com.dralatec.keeva;

/** Keeva's settings: whether it logs its writes. */
public final class KeevaConfig {
    /**
     * False unless set, so puts are not logged by default.
     */
    public static boolean logDebug;
}
