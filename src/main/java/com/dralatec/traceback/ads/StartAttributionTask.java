/*
 * Runs first on the main looper and swaps AppsFlyer's conversion listener for a
 * ForwardingConversionListener that keeps the old one. The current listener is read from a field
 * of the AppsFlyer instance found by its type through the owner's reflector. Success sets
 * registered, which the delayed RetryAttributionTask needs before it runs its fallback.
 */
package com.dralatec.traceback.ads;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;

final class StartAttributionTask extends SafeRunnable {

    private Context context;
    private AttributionCallback callback;

    private AttributionTracker owner;

    StartAttributionTask(AttributionTracker owner, Context context,
                         AttributionCallback callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        try {
            // Looks up, on the class of the AppsFlyer singleton, a field whose type is
            // AppsFlyerConversionListener.
            final Field field = owner.reflector.getFieldReflector().findFieldOfType(
                    AppsFlyerLib.getInstance().getClass(),
                    AppsFlyerConversionListener.class,
                    0,
                    true,
                    0,
                    0,
                    false,
                    0);
            // The field is read directly, and without this field.get throws IllegalAccessException
            // for a private field.
            field.setAccessible(true);

            final AppsFlyerConversionListener current = (AppsFlyerConversionListener)
                    field.get(AppsFlyerLib.getInstance());
            // Skips wrapping when the listener is already a ForwardingConversionListener, so a
            // second dispatch does not wrap the wrapper and report twice.
            if (!(current instanceof AttributionTracker.ForwardingConversionListener)) {
                AppsFlyerLib.getInstance().registerConversionListener(context,
                        owner.new ForwardingConversionListener(context,
                                current,
                                callback));
            }
            // Also set when no new wrapper was registered, since the existing one still reports
            // results.
            owner.registered = true;
        } catch (Throwable e) {
            // Any failure, including a field that cannot be found, is logged and leaves registered
            // false, which keeps the fallback from running.
            ErrorLogger.logErrorWithData(AttributionTracker.decodeString(25, '\u42bc', 3).intern(),
                    AttributionTracker.decodeString(28, '\ufe01', 224).intern(),
                    AttributionTracker.decodeString(9, '\0', 82).intern(),
                    e,
                    null);
        }
    }
}
