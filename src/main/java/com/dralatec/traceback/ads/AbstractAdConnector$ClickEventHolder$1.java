/*
 * Defers one click notification until the runnable is executed. The constructor captures the
 * listener and the event's data, view, ad data and activity. safeRun then replays them as a single
 * onAdClicked call.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AbstractAdConnector$ClickEventHolder$1 extends SafeRunnable {
    private AbstractAdConnector.ClickEventHolder holder;
    private IAdListener mListener;
    private JSONObject mEventData;
    private Object adView;
    private Object adData;
    private Object activity;

    AbstractAdConnector$ClickEventHolder$1(AbstractAdConnector.ClickEventHolder holder, IAdListener listener,
                                           JSONObject eventData, Object adView, Object adData, Object activity) {
        this.holder = holder;
        this.mListener = listener;
        this.mEventData = eventData;
        this.adView = adView;
        this.adData = adData;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        // The listener receives the references captured at construction, so later changes to the
        // mutable JSONObject are still visible.
        mListener.onAdClicked(mEventData, adView, adData, activity);
    }
}
