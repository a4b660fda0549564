/*
 * Holds the string names for an ad's lifecycle as a connector reports it: loading and caching,
 * display and hiding, clicks and leaving the app, video play, pause, resume and stop, skips,
 * rewards, closing, sound, payment, expansion, impressions and the app going to background. All
 * values are lower-case with underscores, and LocalEventConsts reuses ten of them.
 */
package com.dralatec.traceback.ads;

/** The ad event names a connector sends (AbstractAdConnector.sendEvent). */
public final class AdEventTypes {
    public static final String AD_LOADED = "ad_loaded";
    public static final String AD_FAILED_TO_LOAD = "ad_failed_to_load";
    public static final String AD_UPDATED = "ad_updated";
    public static final String AD_CACHED = "ad_cached";
    public static final String DISPLAYED = "displayed";
    public static final String SHOW_FAILED = "show_failed";
    /**
     * AD_HIDDEN, HIDE and CLOSED are three separate strings, so matching on one of them does not
     * catch the other two.
     */
    public static final String AD_HIDDEN = "ad_hidden";
    public static final String AD_CLICKED = "ad_clicked";
    public static final String LEFT_APP = "left_app";
    public static final String PLAY_START = "play_start";
    public static final String PLAY_PAUSE = "play_pause";
    public static final String PLAY_RESUME = "play_resume";
    public static final String STOP_PLAYING = "stop_playing";
    public static final String SKIP_SHOWN = "skip_shown";
    public static final String SKIPPED = "skipped";
    public static final String SKIP_CLICKED = "skip_clicked";
    public static final String REWARDED = "rewarded";
    public static final String CLOSED = "closed";
    public static final String AD_UNMUTED = "ad_unmuted";
    public static final String AD_MUTED = "ad_muted";
    public static final String AD_PAID = "ad_paid";
    public static final String AD_EXPANDED = "ad_expanded";
    public static final String AD_IMPRESSION = "ad_impression";
    public static final String HIDE = "hide";
    public static final String PLAY_ABANDONED = "play_abandoned";
    /**
     * Same string as LocalEventConsts.EVENT_APP_TO_BACKGROUND.
     */
    public static final String APP_TO_BACKGROUND = "app_to_background";
}
