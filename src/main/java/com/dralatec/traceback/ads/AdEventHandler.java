/*
 * Turns ad lifecycle callbacks, each carried as a JSONObject, into named events that the inherited
 * dispatch receives on the connector Handler's thread. Per-placement maps (open ads, show counts,
 * click counts, clicked flags) and the last activity and close times let later callbacks add
 * counts and elapsed times, and suppress or synthesize display events. Each public callback
 * enriches its JSON in place, then calls postAdEvent, which first runs a throttled sweep that
 * re-posts unexpired entries from the expiring cache. Event and log names come from decode over a
 * static char table filled by the static initializer, so that initializer must finish before any
 * method can run.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdEventHandler extends EventDispatcher {

    /**
     * Read only by decode: each char of the table is XORed with its position times this key.
     */
    private static long stringKey;
    /**
     * Holds 772 chars; the highest decode call reads offset 762 with length 10, ending exactly at
     * the last index 771.
     */
    private static char[] stringTable;

    /**
     * Every dispatch is posted here, so events reach dispatch on this handler's thread rather than
     * the caller's.
     */
    private Handler handler;
    private AdListener adListener;
    /**
     * Baseline for ELAPSED_TIME on full-screen ads; reset by markActivity and by each full-screen
     * display, which uses that display's timestamp.
     */
    private long lastActivityTime = System.currentTimeMillis();
    /**
     * Written by onAdLeaving and read there to ignore a redisplay arriving within 2000 ms of the
     * previous close.
     */
    private long lastCloseTime = 0L;
    /**
     * Placements displayed and not yet left: onAdDisplayed adds them and onAdLeaving removes them.
     */
    private Set<String> openAds = new HashSet<>();
    /**
     * Reset to 0 on every display and raised by one for each non-reload error on that placement.
     */
    private Map<String, Integer> showCounts = new HashMap<>();
    private Map<String, Integer> clickCounts = new HashMap<>();
    private Map<String, Boolean> clickedAds = new HashMap<>();
    private ExpiringStore adCache;
    /**
     * Starts at 0, so the first sweep always runs.
     */
    private long lastSweepTime;
    /**
     * Used as the minimum gap between sweeps, not as an expiry of cached entries.
     */
    private static final long expiryMillis = TimeUnit.SECONDS.toMillis(10);

    static {
        // Any failure filling the table escapes through rethrow, so the class fails to initialize
        // instead of leaving the table null.
        try {
            stringKey = 667267694373819380L;
            char[] table = new char[772];
            ByteBuffer.wrap(""
                    .getBytes("")).asCharBuffer().get(table, 0, 772);
            stringTable = table;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The handler is assigned before the tracker callback is registered, because a sweep ends in
     * postAdEvent, which posts to it.
     */
    public AdEventHandler(Context context, Handler connectorHandler, ReportSink sink, RemoteSettings settings) {
        super(sink, settings);
        handler = connectorHandler;
        adCache = new ExpiringStore(context);
        // Going to the background or returning to the foreground both trigger a sweep; the 10
        // second throttle still applies.
        ActivityTracker.getInstance().addCallback(new AppStateListener() {
            @Override
            public void onAppSentToBackground(Activity activity) {
                sweepExpiredAds();
            }

            @Override
            public void onAppReturnedToForeground(Activity activity) {
                sweepExpiredAds();
            }
        });
    }

    /**
     * May be null; each use of the listener checks for null first.
     */
    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Example: a mark at 2000 ms followed by a full-screen event stamped 5000 gives ELAPSED_TIME
     * 3000.
     */
    public void markActivity() {
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Mutates the caller's object: refresh and elapsed keys are removed, and for EXTERNAL ads a
     * suffix is appended to the placement and written back, so the open set keys that placement by
     * the suffixed name.
     */
    public void onAdDisplayed(JSONObject data) {
        String placement = data.optString(JsonKeys.PLACEMENT, "");
        boolean isRefresh = data.optBoolean(JsonKeys.IS_REFRESH);
        data.remove(JsonKeys.IS_REFRESH);
        data.remove(JsonKeys.ELAPSED_TIME);
        int type = data.optInt(JsonKeys.AD_TYPE);
        if (Advertising.AdType.fromInt(type) == Advertising.AdType.EXTERNAL) {
            placement = placement + decode(4, '\ue0dd', 0).intern();
            try {
                data.put(JsonKeys.PLACEMENT, placement);
            } catch (JSONException ignored) {
            }
        }
        Advertising.AdType adType = Advertising.AdType.fromInt(type);
        boolean fullScreen = adType != Advertising.AdType.BANNER
                && adType != Advertising.AdType.NATIVE
                && adType != Advertising.AdType.NATIVE_HTML
                && adType != Advertising.AdType.EXTERNAL;
        // a full-screen ad that is already open is not reported again
        if (!isRefresh && openAds.contains(placement) && fullScreen) {
            return;
        }
        // Every display resets the error count; only full-screen displays also reset clicks and
        // move the activity baseline.
        showCounts.put(placement, 0);
        if (fullScreen) {
            lastActivityTime = data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis());
            clickCounts.put(placement, 0);
            clickedAds.put(placement, Boolean.FALSE);
        }
        openAds.add(placement);
        // With SKIP_DISPLAY present, state is still recorded, but neither the listener nor
        // dispatch hears of the display.
        if (!data.has(JsonKeys.SKIP_DISPLAY)) {
            if (adListener != null) {
                adListener.adDisplayed(data.optString(JsonKeys.AD_SOURCE), Advertising.AdType.fromInt(type));
            }
            putAdvertiserId(data);
            postAdEvent(decode(12, '\0', 4).intern(), data);
        }
    }

    public void onAdCached(JSONObject data) {
        postAdEvent(decode(19, '\u99c7', 16).intern(), data);
    }

    public void onAdInteracted(final JSONObject data) {
        // Elapsed time is added before the timestamp is shifted, so it is measured from the
        // unshifted value.
        putElapsedTime(data);
        putAdvertiserId(data);
        try {
            if (data.has(JsonKeys.TIMESTAMP)) {
                // Example: a timestamp of 1000 is sent as 1005; data without a timestamp is left
                // as is.
                data.put(JsonKeys.TIMESTAMP, data.optLong(JsonKeys.TIMESTAMP) + 5L);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(20, '\ube9e', 57).intern(), decode(23, '\0', 689).intern(), e);
        }
        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a thread that has one; the event is posted 5 ms later and then goes through
        // postAdEvent.
        new Handler().postDelayed(new SafeRunnable() {
            // These four chars are the key that PairCipher.decrypt uses for each pair.
            private final char key1 = '\ua074';
            private final char key2 = '\u7276';
            private final char key3 = '\uae16';
            private final char key4 = '\u06da';

            @Override
            public void safeRun() {
                postAdEvent(decodeString("").intern(), data);
            }

            // Decodes the string two characters at a time; the first decoded character holds the length.
            private String decodeString(String encoded) {
                char[] in = encoded.toCharArray();
                char[] out = new char[in.length];
                char[] buf = new char[2];
                // Input length must be even, since each step reads index i + 1.
                for (int i = 0; i < in.length; i += 2) {
                    buf[0] = in[i];
                    buf[1] = in[i + 1];
                    PairCipher.decrypt(buf, key1, key2, key3, key4);
                    out[i] = buf[0];
                    out[i + 1] = buf[1];
                }
                // Index 0 is skipped because it holds the length, which must not exceed the
                // decoded length minus one.
                return new String(out, 1, out[0]);
            }
        }, 5L);
    }

    public void onAdRefreshed(JSONObject data) {
        postAdEvent(decode(11, '\0', 35).intern(), data);
    }

    public void onAdUpdated(JSONObject data) {
        // Unlike onAdRefreshed, elapsed time is added before posting.
        putElapsedTime(data);
        postAdEvent(decode(11, '\0', 46).intern(), data);
    }

    public void onAdImpression(JSONObject data) {
        // Runs first, so the install flag or cache entry is in place before elapsed time is added
        // and the event is posted.
        resolveAdvertiser(data);
        try {
            // A missing AD_TYPE makes getInt throw; the error is logged and the event is still
            // posted without elapsed time.
            Advertising.AdType t = Advertising.AdType.fromInt(data.getInt(JsonKeys.AD_TYPE));
            boolean fullScreen = t != Advertising.AdType.BANNER
                    && t != Advertising.AdType.NATIVE
                    && t != Advertising.AdType.NATIVE_HTML
                    && t != Advertising.AdType.EXTERNAL;
            if (!data.has(JsonKeys.ELAPSED_TIME) && fullScreen) {
                data.put(JsonKeys.ELAPSED_TIME,
                        data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()) - lastActivityTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(20, '\ube9e', 57).intern(), decode(50, '\ufc2a', 77).intern());
        }
        postAdEvent(decode(11, '\0', 127).intern(), data);
    }

    public void onAdError(JSONObject data) {
        // The copy is taken before any key is added, so a synthesized display sees the data as
        // received.
        JSONObject original = JsonSanitizer.copyWithoutKey(data);
        String placement = data.optString(JsonKeys.PLACEMENT, "");
        boolean isReload = data.optBoolean(JsonKeys.IS_RELOAD);
        // Example: after a display sets the count to 0, the first error makes it 1 and the second
        // makes it 2, the first value that is written into the event.
        if (!isReload) {
            Integer count = showCounts.get(placement);
            showCounts.put(placement, (count == null ? 0 : count.intValue()) + 1);
        }
        putAdvertiserId(data);
        resolveAdvertiser(data);
        // Stays false when AD_TYPE is missing, which also blocks the redisplay below.
        boolean fullScreen = false;
        try {
            Advertising.AdType t = Advertising.AdType.fromInt(data.getInt(JsonKeys.AD_TYPE));
            fullScreen = t != Advertising.AdType.BANNER
                    && t != Advertising.AdType.NATIVE
                    && t != Advertising.AdType.NATIVE_HTML
                    && t != Advertising.AdType.EXTERNAL;
            if (!data.has(JsonKeys.ELAPSED_TIME) && fullScreen) {
                data.put(JsonKeys.ELAPSED_TIME,
                        data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()) - lastActivityTime);
            }
            // The get cannot return null here, because the non-reload branch above has just stored
            // a value.
            if (!isReload && showCounts.get(placement).intValue() > 1) {
                data.put(decode(8, '\0', 138).intern(), showCounts.get(placement));
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(20, '\ube9e', 57).intern(), decode(49, '\0', 146).intern());
        }
        // Synthesizes the display a full-screen redisplay implies when the placement is not open,
        // so display state exists before the error event is posted.
        if (data.optBoolean(JsonKeys.REDISPLAY) && fullScreen && !openAds.contains(placement)) {
            onAdDisplayed(original);
        }
        String event;
        // A reload is posted under the same event name that onAdImpression uses, and it leaves the
        // error count unchanged.
        if (isReload) {
            event = decode(11, '\0', 127).intern();
        } else {
            event = decode(10, '\0', 195).intern();
        }
        postAdEvent(event, data);
    }

    public void onAdHidden(JSONObject data) {
        // Drops one key, then posts under the same event name that sweepExpiredAds uses for cached
        // entries.
        data.remove(decode(9, '\u2918', 205).intern());
        postAdEvent(decode(13, '\u0718', 214).intern(), data);
    }

    public void onAdReady(JSONObject data) {
        try {
            Advertising.AdType t = Advertising.AdType.fromInt(data.getInt(JsonKeys.AD_TYPE));
            boolean fullScreen = t != Advertising.AdType.BANNER
                    && t != Advertising.AdType.NATIVE
                    && t != Advertising.AdType.NATIVE_HTML
                    && t != Advertising.AdType.EXTERNAL;
            if (!data.has(JsonKeys.ELAPSED_TIME) && fullScreen) {
                data.put(JsonKeys.ELAPSED_TIME,
                        data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()) - lastActivityTime);
            }
        } catch (JSONException e) {
            // The failure path posts the same event as the normal path; only elapsed time is
            // missing.
            LogUtils.LogError(decode(20, '\ube9e', 57).intern(), decode(51, '\0', 227).intern());
            postAdEvent(decode(12, '\u1275', 278).intern(), data);
            return;
        }
        postAdEvent(decode(12, '\u1275', 278).intern(), data);
    }

    public void onAdDismissed(JSONObject data) {
        try {
            Advertising.AdType t = Advertising.AdType.fromInt(data.getInt(JsonKeys.AD_TYPE));
            boolean fullScreen = t != Advertising.AdType.BANNER
                    && t != Advertising.AdType.NATIVE
                    && t != Advertising.AdType.NATIVE_HTML
                    && t != Advertising.AdType.EXTERNAL;
            if (!data.has(JsonKeys.ELAPSED_TIME) && fullScreen) {
                data.put(JsonKeys.ELAPSED_TIME,
                        data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()) - lastActivityTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(20, '\ube9e', 57).intern(), decode(50, '\u16f1', 290).intern());
            postAdEvent(decode(11, '\0', 340).intern(), data);
            return;
        }
        postAdEvent(decode(11, '\0', 340).intern(), data);
    }

    /**
     * Does not touch openAds or lastCloseTime; only onAdLeaving clears those.
     */
    public void onAdClosed(JSONObject data) {
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(data.getInt(JsonKeys.AD_TYPE));
            boolean fullScreen = type != Advertising.AdType.BANNER
                    && type != Advertising.AdType.NATIVE
                    && type != Advertising.AdType.NATIVE_HTML
                    && type != Advertising.AdType.EXTERNAL;
            if (!data.has(JsonKeys.ELAPSED_TIME) && fullScreen) {
                data.put(JsonKeys.ELAPSED_TIME,
                        data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()) - lastActivityTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(20, '\ube9e', 57).intern(), decode(48, '\u5746', 351).intern());
        }
        postAdEvent(decode(9, '\u4ae7', 399).intern(), data);
    }

    private void resolveAdvertiser(JSONObject data) {
        // Fills TARGET_PACKAGE from TARGET_URL only when it is absent, so an explicit package
        // wins.
        if (data.has(JsonKeys.TARGET_URL) && !data.has(JsonKeys.TARGET_PACKAGE)) {
            try {
                data.put(JsonKeys.TARGET_PACKAGE, TraceHelper.extractId(data.optString(JsonKeys.TARGET_URL)));
            } catch (JSONException ec) {
                LogUtils.LogError(decode(20, '\ube9e', 57).intern(),
                        decode(35, '\ud8f3', 408).intern() + ec.getLocalizedMessage());
            }
        }
        String advertiserId = data.optString(JsonKeys.TARGET_PACKAGE);
        if (TextUtils.isEmpty(advertiserId)) {
            // Falls back to ADVERTISER_ID only when its type says it is a package name; a domain
            // or other id is never looked up.
            if (data.optInt(JsonKeys.ADVERTISER_ID_TYPE, -1) == Advertising.AdvertiserIdType.PACKAGE_NAME.getValue()) {
                advertiserId = data.optString(JsonKeys.ADVERTISER_ID);
            }
        }
        if (!TextUtils.isEmpty(advertiserId)) {
            // An advertiser the store reports as installed gets a true flag; any other is cached
            // with its timestamp, and later sweeps re-post the data.
            if (adCache.getStore().isInstalled(advertiserId)) {
                try {
                    data.put(decode(9, '\ubc1d', 443).intern(), true);
                } catch (JSONException e) {
                    LogUtils.LogError(decode(20, '\ube9e', 57).intern(),
                            decode(38, '\0', 452).intern() + e.getLocalizedMessage());
                }
            } else {
                adCache.cacheEntry(advertiserId, data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()), data);
            }
        }
    }

    // Derives the advertiser id from the ad's URL: package name first, then Amazon id, then domain.
    private static void putAdvertiserId(JSONObject data) {
        // An id already present is kept, with whatever type it came with.
        if (data.has(JsonKeys.ADVERTISER_ID)) {
            return;
        }
        // PRIMARY_URL is used unless empty, then FALLBACK_URL; if no step yields a value, no keys
        // are added.
        String url = data.optString(JsonKeys.PRIMARY_URL);
        if (TextUtils.isEmpty(url)) {
            url = data.optString(JsonKeys.FALLBACK_URL);
        }
        try {
            String packageName = TraceHelper.extractId(url);
            if (!TextUtils.isEmpty(packageName)) {
                data.put(JsonKeys.ADVERTISER_ID, packageName);
                data.put(JsonKeys.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                return;
            }
            String amazonId = TraceHelper.extractFragment(url);
            if (!TextUtils.isEmpty(amazonId)) {
                data.put(JsonKeys.ADVERTISER_ID, amazonId);
                data.put(JsonKeys.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.AMAZON_ID.getValue());
                return;
            }
            String domain = TraceHelper.getUrlHost(url);
            if (TextUtils.isEmpty(domain)) {
                return;
            }
            data.put(JsonKeys.ADVERTISER_ID, domain);
            data.put(JsonKeys.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
        } catch (JSONException e) {
            LogUtils.LogError(decode(20, '\ube9e', 57).intern(), decode(33, '\0', 490).intern(), e);
        }
    }

    public void onAdLeaving(JSONObject data) {
        final String placement = data.optString(JsonKeys.PLACEMENT, "");
        // Example: with the last close at 10000, a redisplay stamped 11500 is ignored (1500 is not
        // over 2000), while one stamped 12500 synthesizes a display.
        if (data.optBoolean(JsonKeys.REDISPLAY)) {
            if (!openAds.contains(placement)) {
                if (data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()) - lastCloseTime > 2000L) {
                    // The display gets a copy, so its key removals do not affect the data posted
                    // here.
                    onAdDisplayed(JsonSanitizer.copyWithoutKey(data));
                }
            }
        }
        putElapsedTime(data);
        putAdvertiserId(data);
        if (adListener != null) {
            adListener.adClosed(data.optString(JsonKeys.AD_SOURCE), Advertising.AdType.fromInt(data.optInt(JsonKeys.AD_TYPE)));
        }
        postAdEvent(decode(9, '\uddf4', 523).intern(), data);
        // Removal comes after posting, so a display synthesized above is also cleared once the ad
        // has left.
        openAds.remove(placement);
        // Read by the redisplay check in the next call.
        lastCloseTime = data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis());
    }

    public void onAdExpanded(JSONObject data) {
        final String placement = data.optString(JsonKeys.PLACEMENT, "");
        // Marks the placement clicked, which stops onAdTouched from counting further touches until
        // a full-screen display clears it.
        clickedAds.put(placement, Boolean.TRUE);
        int i = 0;
        if (clickCounts.get(placement) != null) {
            i = clickCounts.get(placement);
        }
        clickCounts.put(placement, i + 1);
        int clickCount = 0;
        if (clickCounts.get(placement) != null) {
            clickCount = clickCounts.get(placement);
        }
        // The count key is added only from the second click on, e.g. counts 1, 2, 3 attach
        // nothing, 2, 3.
        if (clickCount > 1) {
            putClickCount(data);
        }
        putElapsedTime(data);
        postAdEvent(decode(13, '\0', 532).intern(), data);
    }

    public void onAdPaused(JSONObject data) {
        String placement = data.optString(JsonKeys.PLACEMENT, "");
        // Reads the click count without changing it.
        Integer tmp = clickCounts.get(placement);
        int clickCount = 0;
        if (tmp != null) {
            clickCount = tmp.intValue();
        }
        if (clickCount > 1) {
            putClickCount(data);
        }
        putElapsedTime(data);
        postAdEvent(decode(13, '\u8b5c', 545).intern(), data);
    }

    public void onAdTouched(JSONObject data) {
        int clickCount = 0;
        String placement = data.optString(JsonKeys.PLACEMENT, "");
        // Example: a touch counts 1, a second touch 2 and attaches the count; after onAdExpanded
        // raises it to 3, later touches stay at 3 but still attach it.
        if (clickedAds.get(placement) == null || !clickedAds.get(placement).booleanValue()) {
            if (clickCounts.get(placement) != null) {
                clickCount = clickCounts.get(placement);
            }
            clickCounts.put(placement, clickCount + 1);
        }
        clickCount = 0;
        if (clickCounts.get(placement) != null) {
            clickCount = clickCounts.get(placement);
        }
        if (clickCount > 1) {
            putClickCount(data);
        }
        putElapsedTime(data);
        putAdvertiserId(data);
        postAdEvent(decode(15, '\0', 558).intern(), data);
    }

    public void onAdLoading(JSONObject data) {
        postAdEvent(decode(13, '\u910a', 573).intern(), data);
    }

    public void onAdRewarded(JSONObject data) {
        resolveAdvertiser(data);
        postAdEvent(decode(11, '\ua86c', 586).intern(), data);
    }

    public void onAdPausedCallback(JSONObject data) {
        postAdEvent(decode(10, '\ue4a8', 597).intern(), data);
    }

    public void onAdStopped(JSONObject data) {
        postAdEvent(decode(11, '-', 607).intern(), data);
    }

    public void onAdMuted(JSONObject data) {
        postAdEvent(decode(11, '\0', 618).intern(), data);
    }

    public void onAdPlaying(JSONObject data) {
        postAdEvent(decode(11, '\u518b', 629).intern(), data);
    }

    public void onAdStoppedCallback(JSONObject data) {
        postAdEvent(decode(10, '\0', 640).intern(), data);
    }

    public void onAdSkipped(JSONObject data) {
        postAdEvent(decode(11, '\0', 650).intern(), data);
    }

    public void onAdMutedCallback(JSONObject data) {
        postAdEvent(decode(15, '\u2967', 661).intern(), data);
    }

    public void onAdUnmuted(JSONObject data) {
        postAdEvent(decode(13, '\0', 676).intern(), data);
    }

    private void putClickCount(JSONObject data) {
        String placement = data.optString(JsonKeys.PLACEMENT, "");
        try {
            String key = decode(7, '\0', 712).intern();
            // Writes the stored count, or 0 for an unknown placement.
            data.put(key, clickCounts.get(placement) != null ? clickCounts.get(placement).intValue() : 0);
        } catch (JSONException e) {
            LogUtils.LogError(decode(20, '\ube9e', 57).intern(), decode(30, '\u5435', 719).intern() + e.getLocalizedMessage());
        }
    }

    // Full-screen ads get the time since the last activity mark, unless it is already set.
    private void putElapsedTime(JSONObject data) {
        try {
            // A value already present, such as one set by the caller, is never overwritten.
            if (data.has(JsonKeys.ELAPSED_TIME)) {
                return;
            }
            Advertising.AdType type = Advertising.AdType.fromInt(data.getInt(JsonKeys.AD_TYPE));
            if (type == Advertising.AdType.BANNER || type == Advertising.AdType.NATIVE
                    || type == Advertising.AdType.NATIVE_HTML || type == Advertising.AdType.EXTERNAL) {
                return;
            }
            // Example: timestamp 9000 with the baseline at 6000 gives 3000; a timestamp older than
            // the baseline gives a negative value.
            data.put(JsonKeys.ELAPSED_TIME, data.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()) - lastActivityTime);
        } catch (JSONException e) {
            LogUtils.LogError(decode(20, '\ube9e', 57).intern(), decode(13, '\u2a9c', 749).intern() + JsonKeys.ELAPSED_TIME
                    + decode(10, '\0', 762).intern() + e.getLocalizedMessage());
        }
    }

    public void postAdEvent(final String event, final JSONObject data) {
        // May re-post cached entries before this event; the sweep guards itself against recursion
        // through this call.
        sweepExpiredAds();
        if (data.optString(JsonKeys.PLACEMENT, "").equals("")) {
            data.remove(JsonKeys.PLACEMENT);
        }
        // REDISPLAY is removed, so it never reaches dispatch; callbacks read it before posting.
        data.optBoolean(JsonKeys.REDISPLAY, false);
        data.remove(JsonKeys.REDISPLAY);
        // The runnable holds this same JSONObject, not a copy, and dispatch runs later on the
        // handler's thread.
        handler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                dispatch(event, data);
            }
        });
    }

    private void sweepExpiredAds() {
        if (System.currentTimeMillis() - lastSweepTime > expiryMillis) {
            // The time is stored before the loop so that each nested postAdEvent sees a fresh
            // sweep time and does not sweep again.
            lastSweepTime = System.currentTimeMillis();
            // Entries are re-posted on every sweep that returns them; nothing here removes them
            // from the cache.
            for (JSONObject data : adCache.loadUnexpired().values()) {
                postAdEvent(decode(13, '\u0718', 214).intern(), data);
            }
        }
    }

    // Decodes a string of the given length starting at the given offset of the character table.
    private static String decode(int length, char key, int offset) {
        char[] toReturn = new char[length];
        for (int i = 0; i < length; i++) {
            // The long product is XORed in and only the low 16 bits survive the char cast; offset
            // plus length must stay within the 772-entry table.
            toReturn[i] = (char) (int) (stringTable[offset + i] ^ i * stringKey ^ key);
        }
        return new String(toReturn);
    }

    /**
     * The unchecked cast lets any Throwable, checked ones included, leave without a throws clause;
     * the return type lets callers write throw rethrow(e), and the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
