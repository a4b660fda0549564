/*
 * Robolectric tests of the DralatecTraceback facade. getUid callbacks are collected into lists,
 * and awaitUids polls while draining the main looper so that callbacks posted there run. The first
 * test checks that an activity caller and an application caller get the same non-empty id, both on
 * the main thread. The second checks that after start a battery broadcast reaches
 * DeviceInfoCollector.
 */
package com.dralatec.traceback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.dralatec.traceback.ads.DeviceInfoCollector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK's jobs as an app calls them through the facade. */
@RunWith(RobolectricTestRunner.class)
public class DralatecTracebackTest {
    private final List<String> uids = new ArrayList<>();
    private final List<Boolean> onMainThread = new ArrayList<>();

    /**
     * Polls at most 250 times with 20 ms sleeps, about five seconds in all. It then returns even
     * if fewer ids arrived, so the asserts fail instead of the test hanging. Idling the main
     * looper runs the callbacks Robolectric has queued there.
     */
    private void awaitUids(int count) throws InterruptedException {
        for (int i = 0; i < 250 && uids.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getUidHandsTheSameIdToEachCallerOnTheMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UidReadyCallback callback = new UidReadyCallback() {
            @Override
            public void onUidReady(String uid) {
                uids.add(uid);
                // Records, for each callback, whether it ran on the main looper; the last assert
                // needs both flags true.
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        };
        DralatecTraceback.getUid(activity, callback);
        DralatecTraceback.getUid(activity.getApplication(), callback);
        awaitUids(2);

        assertEquals(2, uids.size());
        assertNotNull(uids.get(0));
        assertFalse(uids.get(0).isEmpty());
        assertEquals(uids.get(0), uids.get(1));
        assertEquals(true, onMainThread.get(0) && onMainThread.get(1));
    }

    @Test
    public void startListensToTheBatteryFromItsFirstStep() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DralatecTraceback.start(activity, "key", "secret");
        DralatecTraceback.getUid(activity, new UidReadyCallback() {
            @Override
            public void onUidReady(String uid) {
                uids.add(uid);
            }
        });
        awaitUids(1);

        // Level 30 on a scale of 200 must give 30 * 100 / 200 = 15, so the collector has to divide
        // by the scale rather than take the level as a percent.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(15, DeviceInfoCollector.getBatteryPercent());
    }
}
