/*
 * Checks the order in which the chained click, touch and prepared listeners call the app's
 * listener and the added one. Each call records its name in a shared list, and each test compares
 * that list in full. Click and touch are expected to run the added listener first and the app's
 * second. Prepared is expected to run the app's first. A null app listener is expected to be
 * skipped without error.
 */
package com.dralatec.traceback.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The listeners the SDK chains onto a view or player keep the app's own listener running. */
@RunWith(RobolectricTestRunner.class)
public class ListenerChainTest {
    /**
     * Log of listener names in call order. JUnit builds a new instance for each test, so each test
     * starts with an empty log.
     */
    private final List<String> calls = new ArrayList<>();

    private View.OnClickListener click(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.add(name);
            }
        };
    }

    /**
     * The fixed result lets a test see whose return value the chained touch listener passes back.
     */
    private View.OnTouchListener touch(final String name, final boolean result) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                calls.add(name);
                return result;
            }
        };
    }

    @Test
    public void clickAndTouchRunTheAddedListenerThenTheAppsOwn() {
        View view = new View(RuntimeEnvironment.getApplication());
        new ChainedClickListener(click("app"), click("sdk")).onClick(view);
        // With a null app listener only the added listener runs, which adds one "sdk" to the log.
        new ChainedClickListener(null, click("sdk")).onClick(view);
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // The app's listener returns true and the added one returns false. So handled being true
        // shows that the app's result is the one returned.
        boolean handled = new ChainedTouchListener(touch("app", true), touch("sdk", false)).onTouch(view, event);

        // Expected order: sdk then app for the first click, sdk alone for the null app listener,
        // then sdk then app for the touch.
        assertEquals(List.of("sdk", "app", "sdk", "sdk", "app"), calls);
        assertTrue(handled);
    }

    @Test
    public void preparedRunsTheAppsListenerThenTheAddedOne() {
        MediaPlayer.OnPreparedListener appPrepared = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                calls.add("app prepared");
            }
        };
        MediaPlayer.OnPreparedListener sdkPrepared = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                calls.add("sdk prepared");
            }
        };
        // The player argument is null; the recording listeners never read it.
        new ChainedPreparedListener(appPrepared, sdkPrepared).onPrepared(null);
        new ChainedPreparedListener(null, sdkPrepared).onPrepared(null);

        // Here the app's listener comes first, unlike click and touch, and the null app listener
        // again leaves only the added one.
        assertEquals(List.of("app prepared", "sdk prepared", "sdk prepared"), calls);
    }
}
