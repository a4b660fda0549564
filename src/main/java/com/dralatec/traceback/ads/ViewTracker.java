/*
 * Tracks root views by using reflection to read a view collection held by a window manager object,
 * once per frame pass from FrameDispatcher. Each snapshot is compared with currentViews. Views not
 * seen before are appended and announced with onViewAdded, and views that are gone are dropped and
 * announced with onViewRemoved. Every addListener registers the frame listener with
 * FrameDispatcher, and removing the last ViewListener unregisters it. A newly added listener gets
 * onViewAdded replayed for views already tracked. A failed lookup yields an empty snapshot, so the
 * next comparison removes every tracked view.
 */
package com.dralatec.traceback.ads;

import android.os.Build;
import android.support.annotation.MainThread;
import android.view.View;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps track of the root views known to the window manager. Listeners receive
 * {@link ViewListener#onViewAdded(View)} for the tracked views when {@link #addListener(ViewListener)}
 * is invoked and for every new view, and {@link ViewListener#onViewRemoved(View)} when a view is gone.
 */
public final class ViewTracker {
    private static ViewTracker instance;
    /**
     * Shared by every decodeString call: keyShift and keyOffset enter its length and index
     * arithmetic, keyBytes is the table it reads, and keyMultiplier is added to the key argument
     * to form the first character.
     */
    private static int keyOffset = -490293418;
    private static int keyShift = 10;
    private static byte[] keyBytes = {};
    private static int keyMultiplier = 530844454;

    /**
     * Cached after the first successful lookup; both fields must be non-null to skip a new lookup.
     */
    private Class windowManagerClass;
    private Object windowManager;
    /**
     * Looked up once and made accessible, then read on every frame.
     */
    private Field viewsField;
    private FrameListener frameListener;

    /**
     * Views reported as added and not yet removed, in the order they first appeared.
     */
    private List<View> currentViews = new ArrayList<>();
    /**
     * Scratch list used only during a frame comparison; it is empty between frames.
     */
    private List<View> previousViews = new ArrayList<>();
    private List<ViewListener> listeners = new ArrayList<>();

    public static synchronized ViewTracker getInstance() {
        if (instance == null) {
            instance = new ViewTracker();
        }
        return instance;
    }

    private ViewTracker() {
        this.frameListener = new FrameListener() {
            @Override
            public void onFrameChanged() {
                List<View> views = collectViews();
                previousViews.clear();
                // Example: current [A, B] and snapshot [B, C]. Removing each seen view leaves
                // previous as [A]. C is appended, giving [A, B, C], then A is removed, giving [B,
                // C]. Listeners get onViewAdded(C) and then onViewRemoved(A).
                previousViews.addAll(currentViews);

                for (int i = 0; i < views.size(); ++i) {
                    View view = views.get(i);
                    // remove drops only the first equal element; whatever is still in
                    // previousViews after this loop has disappeared.
                    previousViews.remove(view);
                    if (!currentViews.contains(view)) {
                        currentViews.add(view);
                        notifyViewAdded(view);
                    }
                }

                for (int i = 0; i < previousViews.size(); ++i) {
                    View view = previousViews.get(i);
                    currentViews.remove(view);
                    notifyViewRemoved(view);
                }

                previousViews.clear();
            }
        };
    }

    /**
     * Receive events for live view state changes.
     *
     * @param listener Listener to add.
     */
    public void addListener(final ViewListener listener) {
        synchronized (this) {
            // Locked because removeListener and the notify methods also synchronize on this
            // instance.
            listeners.add(listener);
        }
        // Called on every add; FrameDispatcher stores listeners in a HashSet, so repeating this
        // one frameListener adds no duplicate.
        FrameDispatcher.getInstance().addListener(frameListener);
        // Replays onViewAdded only to the new listener, and only for views already in
        // currentViews, through MainThread2.runOnMainThread.
        MainThread2.runOnMainThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                for (View view : currentViews) {
                    listener.onViewAdded(view);
                }
            }
        });
    }

    public void removeListener(ViewListener listener) {
        synchronized (this) {
            listeners.remove(listener);
            // Only the last removal stops frame tracking; currentViews is kept, so a later
            // addListener replays those views.
            if (listeners.size() == 0) {
                FrameDispatcher.getInstance().removeListener(frameListener);
            }
        }
    }

    @MainThread
    private synchronized void notifyViewAdded(View view) {
        for (ViewListener listener : listeners) {
            listener.onViewAdded(view);
        }
    }

    @MainThread
    private synchronized void notifyViewRemoved(View view) {
        for (ViewListener listener : listeners) {
            listener.onViewRemoved(view);
        }
    }

    private List<View> collectViews() {
        try {
            // Each SDK range uses its own decoded class and method names. Below ICE_CREAM_SANDWICH
            // neither branch runs and the result is an empty list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (this.windowManagerClass == null || this.windowManager == null) {
                    this.windowManagerClass = Class.forName(decodeString(-11, (byte) 0, -530844357, 490293418, (short) -30).intern());
                    // The method is invoked with a null receiver, so it must be static; its result
                    // is the object whose field readViews reads.
                    this.windowManager = this.windowManagerClass.getMethod(decodeString(-11, (byte) 0, -530844351, 490293448, (short) -83).intern())
                            .invoke(null);
                }
                return this.readViews(this.windowManagerClass, this.windowManager);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (this.windowManagerClass == null || this.windowManager == null) {
                    this.windowManagerClass = Class.forName(decodeString(-11, (byte) 0, -530844357, 490293458, (short) -115).intern());
                    this.windowManager = this.windowManagerClass.getMethod(decodeString(-11, (byte) 0, -530844351, 490293490, (short) 13).intern())
                            .invoke(null);
                }
                return this.readViews(this.windowManagerClass, this.windowManager);
            }
        } catch (Throwable e) {
            // Catching Throwable also covers reflection errors. A failed lookup leaves the cache
            // incomplete, so the next frame tries again.
            LogUtils.LogDebug(decodeString(-11, (byte) 0, -530844371, 490293501, (short) 72).intern(),
                    new StringBuilder().append(decodeString(-11, (byte) 0, -530844385, 490293529, (short) -118).intern())
                    .append(e.getLocalizedMessage()).toString());
        }
        // An empty list makes the frame comparison report every tracked view as removed.
        return new ArrayList<>();
    }

    private List<View> readViews(Class clazz, Object windowManagerGlobal) throws Exception {
        if (this.viewsField == null) {
            // setAccessible lets a field that is not public be read.
            this.viewsField = clazz.getDeclaredField(decodeString(-11, (byte) 0, -530844345, 490293564, (short) -125).intern());
            this.viewsField.setAccessible(true);
        }

        Object views = this.viewsField.get(windowManagerGlobal);
        // The field may hold a List or a View array. A List is returned as the same object, an
        // array is wrapped with Arrays.asList, and any other value gives an empty list.
        return views instanceof List ? (List<View>) this.viewsField.get(windowManagerGlobal)
                                     : (!(views instanceof View[]) ? new ArrayList<View>() : Arrays
                                        .asList((View[]) this.viewsField.get(windowManagerGlobal)));
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(int len, byte start, int key, int offset, short opeation) {
        StringBuilder builder = new StringBuilder();
        // With the len of -11 in every call and keyShift of 10, endIdx is -1, so the length comes
        // from the table entry at keyOffset + offset plus keyShift.
        int endIdx = len + keyShift;
        boolean lengthFromTable = endIdx == -1;
        if (lengthFromTable) {
            if (keyBytes != null) {
                endIdx = (byte) (keyBytes[keyOffset + offset] + keyShift);
            } else {
                endIdx = (short) (((short[]) null)[keyOffset + offset] + keyShift);
            }
        }

        if (endIdx > 0) {
            // beginIdx starts at the far end of the table range and moves back by one for each
            // character produced.
            int beginIdx = offset + endIdx - 2 + keyOffset + (lengthFromTable ? 1 : 0);
            // The first character is keyMultiplier plus key. Each next character is the previous
            // one plus the table byte, offset by the operation argument and XORed with start, so
            // every character depends on the one before it.
            char target = (char) (keyMultiplier + key);
            builder.append(target);
            for (int charIdx = 1; charIdx < endIdx; charIdx++) {
                if (keyBytes != null) {
                    target = (char) (((byte) (keyBytes[beginIdx] + opeation) ^ start) + target);
                } else {
                    target = (char) (((short) (((short[]) null)[beginIdx] + opeation) ^ start) + target);
                }
                beginIdx--;
                builder.append(target);
            }
        }

        return builder.toString();
    }
}
