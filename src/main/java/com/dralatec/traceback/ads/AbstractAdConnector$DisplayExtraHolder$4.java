/*
 * Defers the extra display notification. The constructor captures the listener, event data, view
 * and activity, and safeRun later forwards them as a single onAdDisplayedExtra call.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AbstractAdConnector$DisplayExtraHolder$4 extends SafeRunnable {
    private AbstractAdConnector.DisplayExtraHolder holder;
    private IAdListener mListener;
    private JSONObject mEventData;
    private Object adView;
    private Object activity;

    AbstractAdConnector$DisplayExtraHolder$4(AbstractAdConnector.DisplayExtraHolder holder, IAdListener listener,
                                             JSONObject eventData, Object adView, Object activity) {
        this.holder = holder;
        this.mListener = listener;
        this.mEventData = eventData;
        this.adView = adView;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        // Calls onAdDisplayedExtra rather than onAdDisplayed, and its arguments are the same three
        // as the plain display runnable's.
        mListener.onAdDisplayedExtra(mEventData, adView, activity);
    }
}
