/*
 * Drives a SessionTracker by hand through activity lifecycle callbacks and records what its ad and
 * state listeners report as strings. The tracker watches AdActivity by class name. The tests check
 * that only that activity is reported and that a pause reaches the state listener in between. They
 * also check that an ad saved to a bundle while shown is reported again when created from that
 * bundle. A last test checks that ViewFinder finds a view under a parent with a given id exactly
 * once.
 */
package com.dralatec.traceback.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralatec.traceback.ActivityAdListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An activity ad is reported shown when its activity resumes and closed when it finishes; its views are found. */
@RunWith(RobolectricTestRunner.class)
public class AdLifecycleTest {
    public static class AdActivity extends Activity {
    }

    private final List<String> events = new ArrayList<>();

    private SessionTracker tracker() throws Exception {
        // Class.getName of a nested class gives its binary name, with '$' before AdActivity, and
        // that is the string the tracker must match.
        SessionTracker tracker = new SessionTracker("session", new JSONObject().put("activity", AdActivity.class.getName()));
        tracker.setListener(new ActivityAdListener() {
            @Override
            public void onAdDisplayed(JSONObject ad, Object view, Object activity) {
                events.add("displayed " + ((Activity) activity).getClass().getSimpleName());
            }

            @Override
            public void onAdClosed(JSONObject ad, Object view, Object activity) {
                events.add("closed " + ((Activity) activity).getClass().getSimpleName());
            }
        });
        tracker.setStateListener(new AppStateListener() {
            @Override
            public void onActivityPaused(Activity activity) {
                events.add("paused");
            }
        });
        return tracker;
    }

    @Test
    public void theAdsActivityIsShownOnResumeAndClosedWhenItFinishes() throws Exception {
        SessionTracker tracker = tracker();
        Activity ad = Robolectric.buildActivity(AdActivity.class).get();
        Activity other = Robolectric.buildActivity(Activity.class).get();

        // The plain activity is created and resumed first and must add no event, which shows that
        // only the named class is reported.
        tracker.onActivityCreated(other, null);
        tracker.onActivityResumed(other);
        tracker.onActivityCreated(ad, null);
        tracker.onActivityResumed(ad);
        // finish is called before the callbacks that follow, so isFinishing is true while the
        // tracker sees pause, stop and destroy. The expected order puts "closed" after "paused".
        ad.finish();
        tracker.onActivityPaused(ad);
        tracker.onActivityStopped(ad);
        tracker.onActivityDestroyed(ad);

        assertEquals(List.of("displayed AdActivity", "paused", "closed AdActivity"), events);
    }

    @Test
    public void anAdRestoredFromSavedStateAsShownIsReportedShownAgain() throws Exception {
        SessionTracker tracker = tracker();
        Activity ad = Robolectric.buildActivity(AdActivity.class).get();
        Bundle state = new Bundle();

        tracker.onActivityCreated(ad, null);
        tracker.onActivityResumed(ad);
        tracker.onActivityPaused(ad);
        // This bundle is later passed to onActivityCreated, as when the system recreates an
        // activity. The expected list has a second "displayed" and no "closed", since the activity
        // was never finished.
        tracker.onActivitySaveInstanceState(ad, state);
        tracker.onActivityStopped(ad);
        tracker.onActivityCreated(ad, state);
        tracker.onActivityResumed(ad);

        assertEquals(List.of("displayed AdActivity", "paused", "displayed AdActivity"), events);
    }

    @Test
    public void viewsUnderAGivenParentAreFoundOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        parent.setId(42);
        parent.addView(new TextView(activity));
        activity.setContentView(parent);
        List<TextView> found = new ArrayList<>();

        // found receives the matches. One TextView sits under the parent with id 42, so exactly
        // one entry is expected.
        ViewFinder.findViewsById(activity, TextView.class, 42, null, false, false, null, found);

        assertEquals(1, found.size());
    }
}
