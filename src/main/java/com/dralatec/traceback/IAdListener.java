package com.dralatec.traceback;

import org.json.JSONObject;

/** What an ad handler reports about one ad: K is its view, T its activity. */
public interface IAdListener<K, T> {
    /**
     * The ad JSON comes first in every callback; view and activity follow, as the type parameters
     * say.
     */
    void onAdDisplayed(JSONObject ad, K view, T activity);

    void onAdDisplayedExtra(JSONObject ad, K view, T activity);

    void onAdClicked(JSONObject ad, K view, Object data, T activity);

    /**
     * The click form that is reported from the ad's JavaScript, not from a native listener.
     */
    void onAdClickedFromJs(JSONObject ad, K view, Object data, T activity);

    void onAdClosed(JSONObject ad, K view, T activity);

    void onViewAttached(JSONObject ad, K view, T activity);

    void onCustomEvent(JSONObject ad, K view, T activity);

    void onWebChromeClientEvent(JSONObject ad, K view, Object data, T activity);
}
