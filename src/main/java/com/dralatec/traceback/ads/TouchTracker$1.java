/*
 * Layout-change listener that re-runs TouchTracker.addOverlay for its group on each layout pass,
 * so the overlay is added again if the group changes. Any throwable is caught and logged instead
 * of propagating out of layout.
 */
package com.dralatec.traceback.ads;

import android.view.View;
import android.view.ViewGroup;

final class TouchTracker$1 implements View.OnLayoutChangeListener {
    private static long mask = 5341519642459986631L;
    private TouchTracker owner;
    private ViewGroup group;

    TouchTracker$1(TouchTracker owner, ViewGroup group) {
        this.owner = owner;
        this.group = group;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            TouchTracker.addOverlay(owner, group, this);
        } catch (Throwable t) {
            ErrorLogger.logError(decodeString("").intern(), decodeString("").intern(), t, false);
        }
    }

    private static String decodeString(String v) {
        char[] in = v != null ? v.toCharArray() : null;
        char a = in[0];
        char[] out = new char[in.length - 1];
        for (int i = 1; i < in.length; ++i) {
            // Each output char is the input char XORed with i times the first char and with the
            // low 16 bits of mask; the first char serves only as a key and is dropped.
            out[i - 1] = (char) (in[i] ^ i * a ^ mask);
        }
        return new String(out);
    }
}
