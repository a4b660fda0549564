/*
 * The activity and app names follow AppStateListener's callbacks, and the intg_, custom and
 * web_chrome_client names follow IAdListener's. The EVENT_AD_ group and those after it take their
 * values from AdEventTypes, so the two classes cannot drift apart.
 */
package com.dralatec.traceback;

import com.dralatec.traceback.ads.AdEventTypes;

/** Names of the local events the SDK passes to its connectors, and the keys of their data. */
public abstract class LocalEventConsts {
    /**
     * The seven activity events follow the order in which AppStateListener lists Activity's
     * lifecycle callbacks, from created through destroyed.
     */
    public static final String EVENT_ACTIVITY_CREATED = "activity_created";
    public static final String EVENT_ACTIVITY_STARTED = "activity_started";
    public static final String EVENT_ACTIVITY_RESUMED = "activity_resumed";
    public static final String EVENT_ACTIVITY_PAUSED = "activity_paused";
    public static final String EVENT_ACTIVITY_STOPPED = "activity_stopped";
    public static final String EVENT_ACTIVITY_SAVE_INSTANCE_STATE = "activity_save_instance_state";
    public static final String EVENT_ACTIVITY_DESTROYED = "activity_destroyed";
    /**
     * Its value equals AdEventTypes.APP_TO_BACKGROUND, so code matching on the string sees both
     * constants as one name.
     */
    public static final String EVENT_APP_TO_BACKGROUND = "app_to_background";
    public static final String EVENT_APP_TO_FOREGROUND = "app_to_foreground";
    /**
     * The intg_ prefix keeps these apart from the AdEventTypes names below; for example,
     * intg_ad_clicked and ad_clicked are different events.
     */
    public static final String EVENT_INTG_AD_DISPLAYED = "intg_ad_displayed";
    public static final String EVENT_INTG_AD_DISPLAYED_EXTRA = "intg_ad_displayed_extra";
    public static final String EVENT_INTG_AD_CLICKED = "intg_ad_clicked";
    public static final String EVENT_INTG_AD_CLOSED = "intg_ad_closed";
    public static final String EVENT_INTG_WEBVIEW_ATTACHED = "intg_webview_attached";
    public static final String EVENT_CUSTOM = "custom";
    public static final String EVENT_WEB_CHROME_CLIENT = "web_chrome_client";
    // what the integrations send: the names AbstractAdConnector.sendEvent knows
    public static final String EVENT_AD_DISPLAYED = AdEventTypes.DISPLAYED;
    public static final String EVENT_AD_CLICKED = AdEventTypes.AD_CLICKED;
    public static final String EVENT_AD_CLOSED = AdEventTypes.CLOSED;
    /**
     * Imp-extra carries the impression name, ad_impression.
     */
    public static final String EVENT_IMP_EXTRA = AdEventTypes.AD_IMPRESSION;
    /**
     * Video started and video completed map to play_start and stop_playing, while skipped keeps
     * its own name.
     */
    public static final String EVENT_VIDEO_STARTED = AdEventTypes.PLAY_START;
    public static final String EVENT_VIDEO_COMPLETED = AdEventTypes.STOP_PLAYING;
    public static final String EVENT_VIDEO_SKIPPED = AdEventTypes.SKIPPED;
    /**
     * The browser events reuse left_app for display and hide for close.
     */
    public static final String EVENT_BROWSER_DISPLAYED = AdEventTypes.LEFT_APP;
    public static final String EVENT_BROWSER_CLOSED = AdEventTypes.HIDE;
    /**
     * The display timer event shares its value with ad_loaded.
     */
    public static final String EVENT_START_DISPLAY_TIMER = AdEventTypes.AD_LOADED;
    /**
     * Keys for the fields inside these events' JSON data.
     */
    public static final String EVENT_KEY_AD_HASH = "ad_hash";
    public static final String EVENT_KEY_AD_TYPE = "ad_type";
    public static final String EVENT_KEY_AD_PACKAGE = "ad_package";
    public static final String EVENT_KEY_ADVERTISER_ID = "advertiser_id";
    public static final String EVENT_KEY_ADVERTISER_ID_TYPE = "advertiser_id_type";
    public static final String EVENT_KEY_ADVERTISER_ID_SOURCE = "advertiser_id_source";
    public static final String EVENT_KEY_CLICK_SOURCE = "click_source";
    public static final String EVENT_KEY_CLICK_URL = "click_url";
    public static final String EVENT_KEY_DESTINATION_URL = "destination_url";
    public static final String EVENT_KEY_FINAL_URL = "final_url";
    public static final String EVENT_KEY_IMP_EXTRA_SOURCE = "imp_extra_source";
    public static final String EVENT_KEY_INTEGRATION = "integration";
    public static final String EVENT_KEY_IV = "iv";
    public static final String EVENT_KEY_SIV = "siv";
    public static final String EVENT_KEY_TIMESTAMP = "timestamp";
    /**
     * The three wcc_ keys hold a WebChromeClient call's parameters, method name and message.
     */
    public static final String EVENT_KEY_WCC_PARAMS = "wcc_params";
    public static final String EVENT_KEY_WCC_METHOD_NAME = "wcc_method_name";
    public static final String EVENT_KEY_WCC_MESSAGE = "wcc_message";
    /**
     * Equals the name of WebChromeClient's onJsPrompt method, for comparing with a value stored
     * under wcc_method_name.
     */
    public static final String WCC_METHOD_ON_JS_PROMPT = "onJsPrompt";
}
