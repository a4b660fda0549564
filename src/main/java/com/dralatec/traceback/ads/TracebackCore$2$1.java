/*
 * Event listener that reposts each received JSON payload as a local event named by
 * StringConstants.localEventName. It passes along the object returned by
 * TracebackCore.access$7400.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.LocalEventManager;

import org.json.JSONObject;

class TracebackCore$2$1 implements EventListener {
    private TracebackCore$2 outer;
    TracebackCore$2$1(TracebackCore$2 this$1){
        this.outer = this$1;
    }

    @Override
    public void onEventReceived(JSONObject payload) {
        LocalEventManager.post(TracebackCore.access$7400(outer.outer), StringConstants.localEventName, payload);
    }
}
