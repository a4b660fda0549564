package com.dralatec.traceback;

import android.content.BroadcastReceiver;

import org.json.JSONObject;

/** A listener for a named local event; the bus keeps its receiver here. */
public abstract class LocalEvent {
    /**
     * The receiver set up for this listener. It is held so that the same receiver can be
     * unregistered later.
     */
    private BroadcastReceiver broadcastReceiver;

    public abstract void onEvent(JSONObject data, Object... params);

    protected Object getParam(int index, Object[] params) {
        // Gives null when params is null or when index is at or past its end. A negative index
        // still throws ArrayIndexOutOfBoundsException.
        return params != null && index < params.length ? params[index] : null;
    }

    public BroadcastReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }

    public void setBroadcastReceiver(BroadcastReceiver receiver) {
        this.broadcastReceiver = receiver;
    }
}
