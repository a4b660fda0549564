/*
 * Delivers one stored event JSON to each EventListener in a list, in list order, when posted to
 * the main thread.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

final class NotifyListenersRunnable extends SafeRunnable {
    private ReportSink sink;
    /**
     * OnEventCallback passes a copy of the sink's list taken under the sink lock, so iterating
     * here cannot clash with addListener.
     */
    private List listeners;
    private JSONObject payload;

    NotifyListenersRunnable(ReportSink sink, List listeners, JSONObject payload) {
        this.sink = sink;
        this.listeners = listeners;
        this.payload = payload;
    }

    @Override
    public final void safeRun() {
        Iterator listenerIterator = this.listeners.iterator();

        while (listenerIterator.hasNext()) {
            EventListener listener = (EventListener) listenerIterator.next();
            listener.onEventReceived(this.payload);
        }

    }
}
