/*
 * Receives the request body EventBuilder builds for a batch and posts it through the sink's
 * EntryStore. It keeps the batch array, its RecordEntry list and the PayloadHandler so
 * SendResponseHandler can delete records and report back.
 */
package com.dralatec.traceback.ads;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class SendEventCallback implements EventBuilder.EventCallback {
    final JSONArray array;
    final List pending;
    final PayloadHandler handler;

    final ReportSink sink;

    SendEventCallback(ReportSink sink, JSONArray array, List pending, PayloadHandler handler) {
        this.sink = sink;
        this.array = array;
        this.pending = pending;
        this.handler = handler;
    }

    @Override
    public void onEvent(JSONObject event) {
        // In debug mode the policy path replaces the host, and strings.appendText turns it into
        // the URL.
        String url = this.sink.strings.appendText(this.sink.getPolicy().isDebug() ? this.sink.getPolicy().getPath() : this.sink.getPolicy().getHost());
        PayloadHandler responseHandler = new SendResponseHandler(this);
        this.sink.connectivity.post(url, event, responseHandler);
    }
}
