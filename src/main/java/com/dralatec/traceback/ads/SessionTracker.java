/*
 * Registers itself with ActivityTracker when built and never handles a lifecycle call inline:
 * every override posts a numbered SessionTracker$N task to MainThread2, and those tasks read and
 * set the shown, restored, stateSaved and resumed flags through the static access$ methods.
 * trackActivity and untrackActivity set shown and tell the IActivityAdListener, the closed call
 * passing the activity's decor view; access$8300 uses namesClass to decide whether an activity is
 * this ad's.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dralatec.traceback.ActivityAdListener;
import com.dralatec.traceback.IActivityAdListener;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * One activity ad: the activity whose class the ad's settings name. Its lifecycle goes to the state
 * listener, and the listener is told when the ad is shown (resumed) and closed (finished).
 */
public final class SessionTracker extends AppStateListener {
    /** Bundle key of the "shown" flag (a hidden value). */
    private static String shownKey;
    private String sessionKey;
    private JSONObject ad;
    /**
     * Defaults, so lifecycle calls that arrive before setListener or setStateListener still have a
     * target.
     */
    private IActivityAdListener listener = new ActivityAdListener();
    /**
     * An empty anonymous subclass, so calls reach AppStateListener's own methods until
     * setStateListener replaces it.
     */
    private AppStateListener stateListener = new AppStateListener() {
    };
    /**
     * shown is set by trackActivity and untrackActivity and through access$8000; restored and
     * stateSaved are cleared together by access$7300; resumed is set only through access$8100.
     */
    private boolean shown;
    private boolean restored;
    private boolean stateSaved;
    private boolean resumed;

    public SessionTracker(String sessionKey, JSONObject ad) {
        this.sessionKey = sessionKey;
        this.ad = ad;
        // Registered in the constructor, so lifecycle calls can come in before any listener is
        // set.
        ActivityTracker.getInstance().addCallback(this);
    }

    /**
     * refresh replaces only the key; update also replaces the ad JSON that access$8300 matches
     * activities against.
     */
    public void refresh(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void update(String sessionKey, JSONObject ad) {
        this.sessionKey = sessionKey;
        this.ad = ad;
    }

    public void setListener(IActivityAdListener listener) {
        this.listener = listener;
    }

    public void setStateListener(AppStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void trackActivity(Activity activity, Object view) {
        shown = true;
        // The view is handed to the listener as given.
        listener.onAdDisplayed(ad, view, activity);
    }

    public void untrackActivity(Activity activity) {
        shown = false;
        // The closed view is the activity's decor view, taken through access$8500.
        listener.onAdClosed(ad, access$8500(activity), activity);
    }

    @Override
    public void onAppSentToBackground(Activity activity) {
        // Posting keeps the handling on the main thread whichever thread ActivityTracker calls
        // from.
        MainThread2.runOnMainThread(new SessionTracker$1(this, activity));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MainThread2.runOnMainThread(new SessionTracker$2(this, activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        MainThread2.runOnMainThread(new SessionTracker$3(this, activity));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        MainThread2.runOnMainThread(new SessionTracker$4(this, activity, bundle));
    }

    @Override
    public void onAppReturnedToForeground(Activity activity) {
        MainThread2.runOnMainThread(new SessionTracker$5(this, activity));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        MainThread2.runOnMainThread(new SessionTracker$6(this, activity));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        MainThread2.runOnMainThread(new SessionTracker$7(this, activity, bundle));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        MainThread2.runOnMainThread(new SessionTracker$8(this, activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        MainThread2.runOnMainThread(new SessionTracker$10(this, activity));
    }

    /**
     * Clears both flags in one step.
     */
    static void access$7300(SessionTracker tracker) {
        tracker.stateSaved = false;
        tracker.restored = false;
    }

    static void access$7400(SessionTracker tracker, boolean value) {
        tracker.restored = value;
    }

    /**
     * The static bundle key the tasks use for the shown flag.
     */
    static String access$7500() {
        return shownKey;
    }

    static boolean access$7600(SessionTracker tracker) {
        return tracker.restored;
    }

    static void access$7700(SessionTracker tracker, boolean value) {
        tracker.stateSaved = value;
    }

    static boolean access$7800(SessionTracker tracker) {
        return tracker.shown;
    }

    static boolean access$7900(SessionTracker tracker) {
        return tracker.resumed;
    }

    static void access$8000(SessionTracker tracker, boolean value) {
        tracker.shown = value;
    }

    static void access$8100(SessionTracker tracker, boolean value) {
        tracker.resumed = value;
    }

    static boolean access$8200(SessionTracker tracker) {
        return tracker.stateSaved;
    }

    /** Whether the activity is this ad's: the ad's settings name its class. */
    static boolean access$8300(SessionTracker tracker, Activity activity) {
        // Matches against the values of all the ad's settings, not against one named key.
        return namesClass(tracker.ad, activity.getClass().getName());
    }

    static AppStateListener access$8400(SessionTracker tracker) {
        return tracker.stateListener;
    }

    static Object access$8500(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The activity a view is shown in, or null. */
    static Activity activityOf(View view) {
        // Only a context that is itself an Activity counts; a view whose context merely wraps an
        // activity gives null.
        return view.getContext() instanceof Activity ? (Activity) view.getContext() : null;
    }

    /** Whether one of the ad's string settings is the class name. */
    static boolean namesClass(JSONObject ad, String className) {
        // equals is false for non-string values, so only an exact string match counts: an ad
        // {"screen":"com.example.AdActivity"} names an activity of class com.example.AdActivity,
        // and an ad with no keys names none.
        for (Iterator<String> keys = ad.keys(); keys.hasNext(); ) {
            if (className.equals(ad.opt(keys.next()))) {
                return true;
            }
        }
        return false;
    }
}
