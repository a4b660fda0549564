/*
 * RelativeLayout overlay that records each touch passing through it. onInterceptTouchEvent builds
 * a ViewFinder from the raw screen coordinates and both clocks, stores it as the tracker's last
 * touch, and notifies listeners.
 */
package com.dralatec.traceback.ads;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

final class TouchTracker$5 extends RelativeLayout {
    private static char keyA = '\u6df8';
    private TouchTracker owner;
    private static char keyB = '\u7ae7';
    private static char keyC = '\uf08a';
    private static char keyD = '\u0e3a';

    TouchTracker$5(TouchTracker owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            ViewFinder viewFinder = new ViewFinder(Math.round(event.getRawX()),
                    Math.round(event.getRawY()), TraceHelper.getCurrentTimeMillis(),
                    TraceHelper.getElapsedRealtime());
            owner.setLastTouch(viewFinder);
            owner.notifyListeners(viewFinder);
        } catch (Throwable t) {
            ErrorLogger.logError(decodeString("").intern(), decodeString("").intern(), t, false);
        }
        // Returning the superclass result keeps normal dispatch, so recording a touch does not
        // change how it is handled.
        return super.onInterceptTouchEvent(event);
    }

    private static String decodeString(String v) {
        char[] from = v != null ? v.toCharArray() : null;
        char[] to = new char[from.length];
        char[] dec = new char[2];
        for (int i = 0; i < from.length; ) {
            dec[0] = from[i];
            dec[1] = from[i + 1];
            CharCipher.decrypt(dec, keyB, keyA, keyC, keyD);
            to[i] = dec[0];
            to[i + 1] = dec[1];
            i += 2;
        }
        // The first decrypted char holds the text length, and the text starts at index 1. Input is
        // decrypted two chars at a time, so its length must be even.
        return new String(to, 1, to[0]);
    }
}
