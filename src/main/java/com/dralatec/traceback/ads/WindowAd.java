/*
 * Registers itself with the ViewTracker singleton on construction. It then checks each root view
 * that is added or removed against the class named in the ad's JSON, and reports matches to the
 * listener together with the view's activity. refresh and update swap the session key and ad in
 * place, so the registration stays. The listener is a WindowViewAdListener until setListener
 * replaces it.
 */
package com.dralatec.traceback.ads;

import android.view.View;

import com.dralatec.traceback.IWindowViewAdListener;
import com.dralatec.traceback.WindowViewAdListener;

import org.json.JSONObject;

/** One window ad: a root view of the class the ad's settings name; the listener is told when it comes and goes. */
public final class WindowAd implements ViewListener {
    private String sessionKey;
    private JSONObject ad;
    private IWindowViewAdListener listener = new WindowViewAdListener();

    public WindowAd(String sessionKey, JSONObject ad) {
        this.sessionKey = sessionKey;
        this.ad = ad;
        ViewTracker.getInstance().addListener(this);
    }

    public void refresh(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void update(String sessionKey, JSONObject ad) {
        this.sessionKey = sessionKey;
        this.ad = ad;
    }

    public void setListener(IWindowViewAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(View view) {
        if (SessionTracker.namesClass(ad, view.getClass().getName())) {
            listener.onAdDisplayed(ad, view, SessionTracker.activityOf(view));
        }
    }

    @Override
    public void onViewRemoved(View view) {
        if (SessionTracker.namesClass(ad, view.getClass().getName())) {
            listener.onAdClosed(ad, view, SessionTracker.activityOf(view));
        }
    }
}
