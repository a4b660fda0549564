/*
 * On each layout of the view it is attached to, asks the handler to gather the ad object's
 * WebViews into a fresh list. At the first layout that finds at least one, it detaches itself and
 * has the handler show the ad with an empty JSON object and null.
 */
package com.dralatec.traceback.ads;

import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Waits for an ad view's WebViews to appear, then shows the ad with them. */
final class AdViewLayoutListener implements View.OnLayoutChangeListener {
    private final AdViewHandler handler;
    private final Object adObject;

    AdViewLayoutListener(AdViewHandler handler, Object adObject) {
        this.handler = handler;
        this.adObject = adObject;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        List<WebView> webViews = new ArrayList<>();
        handler.collectWebViews(adObject, webViews);
        if (!webViews.isEmpty()) {
            // Detaching before showAd means later layouts cannot show the same ad a second time.
            view.removeOnLayoutChangeListener(this);
            handler.showAd(new JSONObject(), adObject, null);
        }
    }
}
