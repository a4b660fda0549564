/*
 * String keys for ad event JSON objects: placement and reload flags, ad type, source, timing,
 * display flags, the click target, the advertiser id with its type, and a primary and fallback
 * URL. Only the names are here; this file neither reads nor writes them.
 */
package com.dralatec.traceback.ads;

/** Keys of the ad event JSON. */
public final class JsonKeys {
    public static final String PLACEMENT = "placement";
    public static final String IS_REFRESH = "is_refresh";
    public static final String IS_RELOAD = "is_reload";
    public static final String ELAPSED_TIME = "elapsed_time";
    public static final String AD_TYPE = "ad_type";
    public static final String AD_SOURCE = "ad_source";
    public static final String TIMESTAMP = "timestamp";
    public static final String SKIP_DISPLAY = "skip_display";
    public static final String REDISPLAY = "redisplay";
    public static final String TARGET_URL = "target_url";
    public static final String TARGET_PACKAGE = "target_package";
    /**
     * ADVERTISER_ID_TYPE goes with ADVERTISER_ID to say which kind of id it is.
     */
    public static final String ADVERTISER_ID = "advertiser_id";
    public static final String ADVERTISER_ID_TYPE = "advertiser_id_type";
    /**
     * PRIMARY_URL and FALLBACK_URL are separate keys, one URL each.
     */
    public static final String PRIMARY_URL = "primary_url";
    public static final String FALLBACK_URL = "fallback_url";
    public static final String FILTERED_KEY = "filtered_key";
}
