/*
 * Holds the ad module's settings as a JSON object. It starts from a locally cached string and
 * replaces the object whenever a fetch completes. setData passes each new object to the base class
 * and to three sub-configurations built on one shared RemoteConfig, and the synchronized getters
 * read from those. refresh starts a fetch whose reply goes to a SettingsPayloadHandler, which
 * calls back into setData and flushCallbacks. Callbacks run only in tasks posted to the
 * main-thread handler, and once a flush has set paused, new callbacks fire at once instead of
 * queueing.
 */
package com.dralatec.traceback.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote settings holder.
 * <p>
 * Loads the settings from the local cache, fetches fresh ones from the server
 * and applies them to its sub-configurations.
 * </p>
 */
public final class RemoteSettings extends EventData {

    // Lookup table for the string decoder.
    private static char[] cipherTable = {};
    // Multiplier mixed into each decoded character.
    private static long cipherSalt = -4175971145970925511L;

    // Branch counters; opCounter stays even and opIndex odd, so the failing guarded branches never run.
    private static int opCounter = 0;
    private static int opIndex   = 1;

    private final boolean cacheEnabled;
    private final boolean debugMode;
    /**
     * Fallbacks for the int getters when the settings lack a key: 24 hours is 86,400,000 ms, 5
     * seconds is 5,000 ms and 12 hours is 43,200,000 ms, all within int range.
     */
    private final int cacheTtlMillis;
    private final int timeoutMillis;
    private final int refreshIntervalMillis;
    private final double threshold;

    /**
     * All three are built in initialize from the same RemoteConfig and updated by setData with the
     * same JSON object.
     */
    private SessionLoader appInfoStore;
    private FlagConfig flagConfig;
    private RequestFactory requestFactory;

    private DeviceInfo deviceInfo;
    /**
     * One-shot listeners waiting for the next flush; a flush notifies them and then empties the
     * list.
     */
    private List<AdCallback> pendingCallbacks;
    /**
     * Persistent listeners; each flush notifies them and none are ever removed, so each is called
     * again on every later flush.
     */
    private List<AdCallback> deferredCallbacks;
    private boolean debugEnabled;
    /**
     * Set to true by the task posted in flushCallbacks and back to false by refresh; while true,
     * addCallback notifies immediately instead of queueing.
     */
    private boolean paused;
    /**
     * Package-visible so SettingsPayloadHandler can post retries on it, locking this object first.
     */
    Handler handler;
    /**
     * Read here on construction and written with a timestamp by SettingsPayloadHandler after each
     * successful fetch.
     */
    KeevaStore settingsCache;
    private EntryStore settingsLoader;
    private StringTable strings;

    public RemoteSettings(Context context,
                          EntryStore store,
                          StringTable strings,
                          EncryptedValueHolder holder,
                          boolean debug) {
        cacheEnabled = true;
        cacheTtlMillis = (int) TimeUnit.HOURS.toMillis(24L);
        timeoutMillis = (int) TimeUnit.SECONDS.toMillis(5L);
        refreshIntervalMillis = (int) TimeUnit.HOURS.toMillis(12L);
        threshold = 5.0;
        debugMode = false;

        // The cache store must exist before initialize, because loadCachedJson reads from it.
        settingsCache = new KeevaStore(context, decode(28, '\0', 0).intern(), decode(20, '\0', 28).intern());
        settingsLoader = store;
        paused = false;
        debugEnabled = debug;
        this.strings = strings;
        deviceInfo = new DeviceInfo(context, holder);
        handler = new Handler(Looper.getMainLooper());
        // Seeds the state from the cached JSON, or from an empty object when nothing is cached or
        // it does not parse, with a new RemoteConfig as session.
        initialize(loadCachedJson(), new RemoteConfig());
        pendingCallbacks = new ArrayList<>();
        deferredCallbacks = new ArrayList<>();
    }

    /**
     * The sub-configurations are created before setData because setData forwards the object to
     * each of them; calling it first would dereference null fields.
     */
    private synchronized void initialize(JSONObject object, RemoteConfig config) {
        flagConfig = new FlagConfig(config);
        requestFactory = new RequestFactory(config);
        appInfoStore = new SessionLoader(config);
        setData(object);
        setSession(config);
        opCounter = (opIndex + 119) % 128;
        if (opCounter % 2 != 0) {
            ((RemoteSettings) null).superHashCode();
        }
    }

    public final boolean isDebugEnabled() {
        opIndex = (opCounter + 11) % 128;
        boolean enabled = debugEnabled;
        if (opIndex % 2 == 0) {
            int trap = 14 / 0;
        }
        opIndex = (opCounter + 111) % 128;
        if (opIndex % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return enabled;
    }

    /**
     * Builds a {@link WebViewConfig} from the current merged config state.
     */
    public final synchronized WebViewConfig getWebViewConfig() throws UnsupportedEncodingException {
        // Runs under the instance lock, the same one setData takes, so every value read here comes
        // from one settings object rather than from two objects mixed.
        FlagConfig flags = flagConfig;
        WebViewConfig webViewConfig = new WebViewConfig().setLabels(flags.getSession().getLabelList())
                .setCount(flags.getSession().getCount())
                .setItems(flags.getSession().getItemList())
                .setDepth(flags.getSession().getDepth())
                .setEnabled(flags.isTrackingEnabled())
                .setActive(flags.isCachingEnabled());
        opCounter = (opIndex + 73) % 128;
        return webViewConfig;
    }

    /**
     * Returns the config built by the request factory.
     */
    public final synchronized NetworkConfig getConfig(boolean debug) {
        opIndex = (opCounter + 99) % 128;
        // Delegates to the request factory, which received the latest settings through setData.
        NetworkConfig networkConfig = requestFactory.build(debug);
        opCounter = (opIndex + 29) % 128;
        if (opCounter % 2 != 0) {
            int trap = 89 / 0;
        }
        return networkConfig;
    }

    /**
     * Returns the current application info record.
     */
    public final synchronized UniqueToken getAppInfo() {
        opIndex = (opCounter + 81) % 128;
        UniqueToken token = appInfoStore.buildRecord();
        opCounter = (opIndex + 77) % 128;
        return token;
    }

    @Override
    public final synchronized void setData(JSONObject object) {
        opIndex = (opCounter + 37) % 128;
        super.setData(object);
        flagConfig.setData(object);
        requestFactory.setData(object);
        appInfoStore.setData(object);
        opIndex = (opCounter + 47) % 128;
        if (opIndex % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    public final synchronized void setPaused(boolean value) {
        opCounter = (opIndex + 105) % 128;
        paused = value;
        opIndex = (opCounter + 95) % 128;
    }

    public final synchronized boolean isPaused() {
        opIndex = (opCounter + 19) % 128;
        boolean stopped = paused;
        opCounter = (opIndex + 103) % 128;
        if (opCounter % 2 != 0) {
            ((RemoteSettings) null).superHashCode();
        }
        return stopped;
    }

    /**
     * Loads the given value through the session and then notifies the callback.
     *
     * @param loader   value handed to the session
     * @param callback listener notified after loading
     */
    public final void requestWithCallback(ValueLoader loader, AdCallback callback) {
        // The callback is handed this instance once the session finishes loading; unlike
        // addCallback it is neither queued nor affected by paused.
        final RemoteSettings self = this;
        this.getSession().load(loader, new SafeRunnable() {
            @Override
            public final void safeRun() throws UnsupportedEncodingException {
                callback.onReady(self);
            }
        });
        opCounter = (opIndex + 79) % 128;
    }

    private JSONObject loadCachedJson() {
        opIndex = (opCounter + 73) % 128;
        // A missing or unparsable cache entry is not an error; parsing exceptions are swallowed
        // and an empty object is returned, so every getter falls back to its default.
        String cached = settingsCache.getNonEncryptedValue(decode(13, '\0', 48).intern());
        if (cached != null) {
            try {
                return new JSONObject(cached);
            } catch (JSONException ignored) {}
        }
        JSONObject object = new JSONObject();
        opIndex = (opCounter + 101) % 128;
        if (opIndex % 2 == 0) {
            int trap = 82 / 0;
        }
        return object;
    }

    /**
     * Triggers an asynchronous refresh of the remote settings.
     */
    public final void refresh() {
        // Clearing paused first means callbacks added while the fetch is in flight are queued
        // until the next flush rather than fired immediately with stale data.
        setPaused(false);
        // The fetch is asynchronous; this returns at once and the reply arrives at
        // SettingsPayloadHandler, which stores it, applies it, flushes callbacks and schedules the
        // next refresh.
        settingsLoader.get(strings.appendText(decode(6, '\uc32e', 61).intern()),
                new SettingsPayloadHandler(this));
        opIndex = (opCounter + 83) % 128;
        if (opIndex % 2 == 0) {
            int trap = 86 / 0;
        }
    }

    /**
     * Drains queued callbacks on the main thread.
     */
    final synchronized void flushCallbacks() {
        opCounter = (opIndex + 3) % 128;
        if (opCounter % 2 != 0) {
            int trap = 0 / 0;
        }
        // With no handler the flush is skipped and queued callbacks stay pending.
        if (handler == null) return;
        final RemoteSettings self = this;
        // The lists are changed only inside tasks posted to this main-thread handler, here and in
        // addCallback, so iteration and insertion never overlap.
        this.handler.post(new SafeRunnable() {
            @Override
            public final void safeRun() throws UnsupportedEncodingException {
                // Setting paused before notifying means any addCallback task that runs after this
                // one fires immediately.
                self.setPaused(true);
                for (AdCallback notify : self.pendingCallbacks) {
                    notify.onReady(self);
                }
                // Only the one-shot list is cleared; the deferred list is walked on every flush.
                self.pendingCallbacks.clear();
                for (AdCallback notify : self.deferredCallbacks) {
                    notify.onReady(self);
                }
            }
        });
        opCounter = (opIndex + 101) % 128;
    }

    /**
     * For example, when not paused, persist=true stores cb only in the deferred list, so it is
     * notified on every flush, while persist=false stores it in the pending list for a single
     * notification; when paused, cb fires at once and is still kept for later flushes if persist
     * is true.
     */
    public final synchronized void addCallback(AdCallback cb, boolean persist) {
        opIndex = (opCounter + 7) % 128;
        if (handler != null) {
            final RemoteSettings self = this;
            handler.post(new SafeRunnable() {
                @Override
                public final void safeRun() throws UnsupportedEncodingException {
                    if (persist) {
                        self.deferredCallbacks.add(cb);
                    }
                    if (self.isPaused()) {
                        cb.onReady(self);
                    } else if (!persist) {
                        self.pendingCallbacks.add(cb);
                    }
                }
            });
        }
        opIndex = (opCounter + 121) % 128;
        if (opIndex % 2 == 0) {
            ((RemoteSettings) null).superHashCode();
        }
    }

    /**
     * Returns the enabled flag from the settings, {@code false} by default.
     */
    public final boolean getEnabledFlag() {
        // optBoolean returns the given default when the key is missing or its value is not a
        // boolean.
        opIndex = (opCounter + 33) % 128;
        return (opIndex % 2 == 0
                ? this.getData().optBoolean(decode(5, '\0', 37).intern(), false)
                : this.getData().optBoolean(decode(3, '\0', 67).intern(), false));
    }

    /**
     * Returns the threshold value, 5.0 by default.
     */
    public final double getThreshold() {
        opCounter = (opIndex + 3) % 128;
        double v = (opCounter % 2 != 0
                ? this.getData().optDouble(decode(2, '\u1875', 88).intern(), 5.0)
                : this.getData().optDouble(decode(3, '\u1875', 70).intern(), 5.0));
        opIndex = (opCounter + 87) % 128;
        if (opIndex % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return v;
    }

    /**
     * Returns the default remote flag.
     */
    public final boolean getDefaultFlag() {
        opCounter = (opIndex + 25) % 128;
        return (opCounter % 2 == 0
                ? this.getData().optBoolean(decode(3, '\u0dff', 73).intern(), true)
                : this.getData().optBoolean(decode(3, '\u0dff', 38).intern(), false));
    }

    /**
     * Returns the cache time-to-live in milliseconds.
     */
    public final int getCacheTtl() {
        // optInt returns the fallback when the key is missing or its value is not numeric, here
        // the 86,400,000 ms set in the constructor.
        opCounter = (opIndex + 103) % 128;
        return (opCounter % 2 == 0
                ? this.getData().optInt(decode(3, '\u3c09', 76).intern(), cacheTtlMillis)
                : this.getData().optInt(decode(2, '\u3c09', 21).intern(), cacheTtlMillis));
    }

    /**
     * Returns the timeout in milliseconds.
     */
    public final int getTimeout() {
        opCounter = (opIndex + 15) % 128;
        // SettingsPayloadHandler uses this as the delay before retrying a failed fetch, 5,000 ms
        // unless the settings provide another value.
        int v = this.getData().optInt(decode(3, '\0', 79).intern(), timeoutMillis);
        opCounter = (opIndex + 55) % 128;
        if (opCounter % 2 != 0) {
            int trap = 71 / 0;
        }
        return v;
    }

    /**
     * Returns the periodic refresh interval in milliseconds.
     */
    public final int getRefreshInterval() {
        opIndex = (opCounter + 5) % 128;
        // SettingsPayloadHandler uses this as the delay before the next refresh after a fetch
        // reply, 43,200,000 ms by default.
        int v = this.getData().optInt(decode(3, '\ub60d', 82).intern(), refreshIntervalMillis);
        opIndex = (opCounter + 31) % 128;
        return v;
    }

    /**
     * Returns the string list from the settings, or an empty list.
     */
    public final List<String> getKeys() {
        // A new list is built on each call, so callers may modify it without affecting the
        // settings; optString turns each element into a string.
        List<String> keys = new ArrayList<>();
        JSONArray arr = this.getData().optJSONArray(decode(3, '\0', 85).intern());
        if (arr != null) {
            opCounter = (opIndex + 45) % 128;
            int i = opCounter % 2 != 0 ? 1 : 0;
            opCounter = (opIndex + 113) % 128;
            while (i < arr.length()) {
                opIndex = (opCounter + 117) % 128;
                keys.add(arr.optString(i));
                if (opIndex % 2 == 0) {
                    i += 83;
                } else {
                    i++;
                }
            }
        }
        return keys;
    }

    // Decodes an obfuscated string constant from the lookup table.
    private static String decode(int length, char seed, int offset) {
        opIndex = (opCounter + 77) % 128;
        char[] buf = new char[length];
        for (int j = 0; j < length; j++) {
            opCounter = (opIndex + 101) % 128;
            int key = (int) (cipherTable[offset + j] ^ j * cipherSalt);
            buf[j] = (char) (key ^ seed);
        }
        return new String(buf);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
