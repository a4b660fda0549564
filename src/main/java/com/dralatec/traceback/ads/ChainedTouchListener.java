/*
 * Joins two touch listeners: the second is notified first and any exception it throws is logged
 * and swallowed, then the first decides whether the event is consumed.
 */
package com.dralatec.traceback.ads;

import android.view.MotionEvent;
import android.view.View;

public final class ChainedTouchListener
implements View.OnTouchListener {
    private static long cipherKey;
    private View.OnTouchListener firstListener;
    private View.OnTouchListener secondListener;

    public ChainedTouchListener(View.OnTouchListener firstListener, View.OnTouchListener secondListener) {
        this.firstListener = firstListener;
        this.secondListener = secondListener;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            // Its return value is ignored, so only the first listener can consume the event.
            this.secondListener.onTouch(view, motionEvent);
        }
        catch (Exception exception) {
            ErrorLogger.logError(decodeXorString("").intern(), decodeXorString("").intern(), exception, false);
        }
        // A null first listener is allowed and yields false; the second has no null check, so it
        // must be set.
        if (this.firstListener == null) return false;
        return this.firstListener.onTouch(view, motionEvent);
    }

    // The first character is the key; every following character is XORed with its position times that key and the cipher key.
    private static String decodeXorString(String encoded) {
        // The input must be non-null and non-empty because chars[0] is read unchecked; the result
        // is one char shorter, and only the low 16 bits of the long mix reach each char.
        char[] chars = null;
        if (encoded != null) {
            chars = encoded.toCharArray();
        }
        char key = chars[0];
        char[] decoded = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            decoded[i - 1] = (char)(chars[i] ^ i * key ^ cipherKey);
        }
        return new String(decoded);
    }

    static {
        cipherKey = 2143332061331003113L;
    }
}
