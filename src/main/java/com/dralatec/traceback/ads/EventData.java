package com.dralatec.traceback.ads;

import org.json.JSONObject;

/** A part of the settings: the settings JSON and the remote config it reads with it. */
public class EventData {
    private JSONObject data = new JSONObject();
    /**
     * The session stays null until setSession is called.
     */
    private RemoteConfig session;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        // A null argument becomes an empty object, so getData never returns null.
        this.data = data != null ? data : new JSONObject();
    }

    public RemoteConfig getSession() {
        return session;
    }

    public void setSession(RemoteConfig session) {
        this.session = session;
    }
}
