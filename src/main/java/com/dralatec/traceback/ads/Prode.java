package com.dralatec.traceback.ads;

/** Whether this build links the outside SDKs (class literals) or looks them up by name. */
public final class Prode {
    /**
     * This always returns true.
     */
    public static boolean isActive() {
        return true;
    }
}
