/*
 * Defers one click that came from JavaScript until the runnable runs. The constructor captures the
 * listener, event data, view, ad data and activity. safeRun replays them as one onAdClickedFromJs
 * call.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AbstractAdConnector$ClickFromJsHolder$4 extends SafeRunnable {
    private AbstractAdConnector.ClickFromJsHolder holder;
    private IAdListener mListener;
    private JSONObject mEventData;
    private Object adView;
    private Object adData;
    private Object activity;

    AbstractAdConnector$ClickFromJsHolder$4(AbstractAdConnector.ClickFromJsHolder holder, IAdListener listener,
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
        // The arguments are passed in the order they were captured, and any change made to
        // eventData after construction shows up here.
        mListener.onAdClickedFromJs(mEventData, adView, adData, activity);
    }
}
