/*
 * Defers a view-attached notification. The constructor captures the listener, event data, attached
 * view and activity, and safeRun replays them in one onViewAttached call when executed.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AbstractAdConnector$ViewAttachedHolder$2 extends SafeRunnable {
    private AbstractAdConnector.ViewAttachedHolder holder;
    private IAdListener mListener;
    private JSONObject mEventData;
    private Object view;
    private Object activity;

    AbstractAdConnector$ViewAttachedHolder$2(AbstractAdConnector.ViewAttachedHolder holder, IAdListener listener,
                                             JSONObject eventData, Object view, Object activity) {
        this.holder = holder;
        this.mListener = listener;
        this.mEventData = eventData;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        // The captured view is handed over untyped, so the listener decides how to cast it.
        mListener.onViewAttached(mEventData, view, activity);
    }
}
