package com.dralatec.traceback.ads;

/** The ad SDKs that have a connector (integrations.<name lower case>.Traceback<name>). */
public final class SDKConstants {
    /**
     * The names are case sensitive. The lower-case form is the package and the name as written is
     * part of the class name.
     */
    public static final String[] ALL_CONNECTORS = {"Chartboost", "Facebook"};
}
