/*
 * Defers a web-chrome-client event. The constructor captures the listener, event data, web view,
 * the event-specific argument and the activity, and safeRun later forwards all of them in one
 * onWebChromeClientEvent call.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AbstractAdConnector$WebChromeHolder$3 extends SafeRunnable {
    private AbstractAdConnector.WebChromeHolder holder;
    private IAdListener mListener;
    private JSONObject mEventData;
    private Object webView;
    private Object eventArg;
    private Object activity;

    AbstractAdConnector$WebChromeHolder$3(AbstractAdConnector.WebChromeHolder holder, IAdListener listener,
                                          JSONObject eventData, Object webView, Object eventArg, Object activity) {
        this.holder = holder;
        this.mListener = listener;
        this.mEventData = eventData;
        this.webView = webView;
        this.eventArg = eventArg;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        // eventArg stays an Object from capture to delivery, so its type depends only on what the
        // caller supplied.
        mListener.onWebChromeClientEvent(mEventData, webView, eventArg, activity);
    }
}
