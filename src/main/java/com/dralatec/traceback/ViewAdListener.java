/*
 * Every IAdListener callback here has an empty body, so AdLayoutManager can hold one of these
 * before setListener is called, and WindowViewAdListener inherits the same defaults.
 */
package com.dralatec.traceback;

import org.json.JSONObject;

/** A listener that does nothing; subclasses override what they need. */
public class ViewAdListener implements IViewAdListener {
    /**
     * AdLayoutManager calls this one when a matching view is first found shown.
     */
    public void onAdDisplayed(JSONObject ad, Object view, Object activity) {
    }

    public void onAdDisplayedExtra(JSONObject ad, Object view, Object activity) {
    }

    public void onAdClicked(JSONObject ad, Object view, Object data, Object activity) {
    }

    public void onAdClickedFromJs(JSONObject ad, Object view, Object data, Object activity) {
    }

    /**
     * AdLayoutManager calls this one when that view stops being shown.
     */
    public void onAdClosed(JSONObject ad, Object view, Object activity) {
    }

    public void onViewAttached(JSONObject ad, Object view, Object activity) {
    }

    public void onCustomEvent(JSONObject ad, Object view, Object activity) {
    }

    public void onWebChromeClientEvent(JSONObject ad, Object view, Object data, Object activity) {
    }
}
