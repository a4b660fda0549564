/*
 * Handles an event EventBuilder has built. It strips the keys the policy lists, truncates strings
 * to the policy limit, saves the record in the sink's queue, then posts listener notification and
 * a dispatch task to the main thread in that order. The save is also handed the same dispatch
 * task.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class OnEventCallback implements EventBuilder.EventCallback {
    final ReportSink sink;

    OnEventCallback(ReportSink sink) {
        this.sink = sink;
    }

    @Override
    public void onEvent(JSONObject event) {
        SafeRunnable task = new RetryDispatchRunnable(this);

        Iterator iterator = this.sink.getPolicy().getStrippedKeys().iterator();

        String key;

        while (iterator.hasNext()) {
            key = (String) iterator.next();
            event.remove(key);
        }

        final RecordEntry recordEntry = new RecordEntry(BackgroundCache.parseEntry(event));
        recordEntry.truncateStrings(this.sink.getPolicy().getMaxStringLength());
        this.sink.eventQueue.saveEntry(recordEntry.getRecord(), task);

        JSONObject json = recordEntry.getJson();

        List listeners;
        // Copies under the same lock addListener holds, so the notification works on a snapshot.
        synchronized (this.sink) {
            listeners = new ArrayList<>(this.sink.listeners);
        }

        SafeRunnable runnable = new NotifyListenersRunnable(this.sink, listeners, json);
        MainThread2.runOnMainThread(runnable);
        MainThread2.runOnMainThread(task);
    }
}
