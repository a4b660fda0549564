/*
 * Fallback that runs after StartAttributionTask: when the listener was wrapped but no result has
 * arrived, it builds an attribution map from AppsFlyer's stored referrer or from a JSON string in
 * SharedPreferences and reports it through ReportAttributionTask. If neither source has data it
 * reposts itself every five seconds, counting attempts in the owner's retryCount.
 */
package com.dralatec.traceback.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.appsflyer.AppsFlyerProperties;
import com.dralatec.traceback.SafeRunnable;

import java.util.Map;

final class RetryAttributionTask extends SafeRunnable {

    private Context context;
    private AttributionCallback callback;

    private AttributionTracker owner;

    RetryAttributionTask(AttributionTracker owner, Context context,
                         AttributionCallback callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        // Nothing happens if the wrap failed or a report was already made, and a retry that finds
        // pending set ends the chain.
        if (owner.registered && !owner.pending) {
            try {
                // Make sure we do not spam things
                ++owner.retryCount;

                Map<String, String> map = parseAttributionMap(context);
                MainThread2.runOnMainThread(new ReportAttributionTask(owner, callback, map, context));
            } catch (Exception e) {
                // Missing data surfaces as a RuntimeException from parseAttributionMap; new
                // Handler() binds to the main looper because this task runs there, and no repost
                // happens after 20 attempts.
                if (e instanceof RuntimeException && owner.retryCount < 20) {
                    new Handler().postDelayed(this, 5000L);
                }
            }
        }
    }
    /**
     * Uses the referrer when it is non-empty and contains a marker; otherwise reads a saved JSON
     * string and throws RuntimeException when it is absent or empty so the caller can retry.
     */
    private static Map<String, String> parseAttributionMap(final Context context)
            throws RuntimeException {
        SharedPreferences prefs = context.getSharedPreferences(
                AttributionTracker.decodeString(14, '\u7cd5', 91).intern(),
                Context.MODE_PRIVATE);
        String referrer = AppsFlyerProperties.getInstance().getReferrer(context);

        Map<String, String> resolvedMap = null;
        if (referrer != null) {
            if (referrer.length() > 0) {
                if (referrer.contains(AttributionTracker.decodeString(9, '\0', 105).intern())) {
                    resolvedMap = AttributionTracker.parseReferrer(context, referrer);
                }
            }
        }

        if (resolvedMap == null) {
            String sharedPref = prefs.getString(
                    AttributionTracker.decodeString(13, '\0', 114).intern(), null);
            if (sharedPref == null) {
                throw new RuntimeException();
            }

            if (sharedPref.length() > 0) {
                // parseJsonMap returns null on bad JSON, so the task may report a null map instead
                // of retrying.
                resolvedMap = AttributionTracker.parseJsonMap(sharedPref);
            } else {
                throw new RuntimeException();
            }
        }

        return resolvedMap;
    }
}
