/*
 * Performs impression tracking for one ad on a background callback. If the listener accepts the
 * ad, a display event is sent unless the listener's last tracked ad is this same instance;
 * otherwise an error is reported through the agent. lastAd lives on the shared TrackingAdListener,
 * so the repeat check spans every runnable created by that listener. Because it is a weak
 * reference, a collected ad reads as null and never matches.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.dralatec.traceback.CallbackSafeRunnable;

import java.lang.ref.WeakReference;

/* package */final class ImpressionTrackingRunnable extends CallbackSafeRunnable {

    private FacebookNativeIntegration.TrackingAdListener tracker;
    private Ad trackedAd;

    /* package */ ImpressionTrackingRunnable(FacebookNativeIntegration.TrackingAdListener listener, Ad ad) {
        this.tracker = listener;
        this.trackedAd = ad;
    }

    @Override
    public final void safeRun() {
        if (tracker.isTrackable(trackedAd)) {
            // Skip repeated impressions of the same ad
            if (this.tracker.lastAd != null && this.tracker.lastAd.get() == this.trackedAd) {
                return;
            }
            // lastAd is updated before the event is sent, so a repeat impression that runs later
            // is skipped.
            this.tracker.lastAd = new WeakReference<>(this.trackedAd);
            this.tracker.getIntegration().sendDisplayEvent(this.trackedAd);
        } else {
            // The error is reported without a throwable.
            this.tracker.getIntegration().getAgent().sendErrorForIntegration(decodeRotated(130, true, 33, "", 19).intern(), decodeRotated(126, true, 58, "", 9).intern(), decodeRotated(135, false, 8, "", 8).intern(), null);
        }
    }

    private static int stepSize = 36;

    // Decodes an obfuscated string by shifting, rotating and optionally reversing its characters
    private static String decodeRotated(int key, boolean reverse, int length, String data, int rotate) {
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] resultChars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each character is shifted up by key and then down by stepSize.
            resultChars[i] = (char) (dataChars[i] + key);
            resultChars[i] -= stepSize;
        }
        // Rotates left by rotate places. With length 5 and rotate 2, "abcde" becomes "cdeab".
        if (rotate > 0) {
            char[] shiftTemp = new char[length];
            System.arraycopy(resultChars, 0, shiftTemp, 0, length);
            System.arraycopy(shiftTemp, 0, resultChars, length - rotate, rotate);
            System.arraycopy(shiftTemp, rotate, resultChars, 0, length - rotate);
        }
        char[] reverseChars;
        // Reversal is applied after the rotation.
        if (reverse) {
            reverseChars = new char[length];
            for (int i2 = 0; i2 < length; i2++) {
                reverseChars[i2] = resultChars[(length - i2) - 1];
            }
        } else {
            reverseChars = resultChars;
        }
        return new String(reverseChars);
    }
}
