package com.dralatec.traceback.ads;

import android.content.Context;

import com.dralatec.traceback.OnValueReceivedListener;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

/**
 * Named documents (scripts, config) kept in a local store: the stored value is returned at once and a fresh
 * one is fetched from the server under the loader's base, {@code base + name + "/" + version}, the listener
 * being told when it arrives.
 */
public final class ValueLoader {
    /**
     * Stored values older than this are fetched anew by fetchValue: 24 hours, or 86,400,000 ms.
     */
    static final long MAX_AGE_MILLIS = TimeUnit.HOURS.toMillis(24L);
    private final EntryStore entryStore;
    private final String base;
    private final KeevaStore cache;

    public ValueLoader(Context context, RemoteSettings settings, EntryStore entryStore, String key) {
        this.entryStore = entryStore;
        // The same key is both the server base prepended to every request and the two KeevaStore
        // arguments.
        this.base = key;
        this.cache = new KeevaStore(context, key, key);
    }

    /** The stored value; fetched anew when it is missing or older than a day. */
    public String fetchValue(String name, String version, OnValueReceivedListener listener) {
        // The store key, e.g. name "ads" and version "3" give "ads/3"; the request goes to base
        // followed by it.
        String key = name + "/" + version;
        String value = cache.getNonEncryptedValue(key);
        // A stale value is still returned here; the fresh one reaches the caller only through the
        // listener.
        if (value == null || cache.isStale(key, MAX_AGE_MILLIS)) {
            load(key, listener);
        }
        return value;
    }

    /** The stored value, always fetched anew. */
    public String fetchValueAsync(String name, String version, OnValueReceivedListener listener) {
        String key = name + "/" + version;
        load(key, listener);
        // Returns whatever the store holds when read; the fetched value itself comes through the
        // listener.
        return cache.getNonEncryptedValue(key);
    }

    /**
     * Same as fetchValue: no default is applied, so this returns null when nothing is stored.
     */
    public String fetchValueOrDefault(String name, String version, OnValueReceivedListener listener) {
        return fetchValue(name, version, listener);
    }

    /**
     * Failures and non-2xx answers are only logged: the stored value stays and the listener is not
     * called.
     */
    private void load(final String key, final OnValueReceivedListener listener) {
        entryStore.get(base + key, new PayloadHandler() {
            @Override
            public void onFailure(EventPayload payload, String reason) {
                ErrorLogger.logError("ValueLoader", key + ": " + reason, null, false);
            }

            @Override
            public void onPayload(EventPayload payload) throws UnsupportedEncodingException {
                int code = payload.getMeta().getCode();
                if (code < 200 || code > 299) {
                    onFailure(payload, String.valueOf(code));
                    return;
                }
                String value = payload.getRawJson();
                // Stored before the listener runs, so a listener reading the store back sees the
                // new value.
                cache.putWithTimestamp(key, value);
                if (listener != null) {
                    listener.onValueReceived(key, value);
                }
            }
        });
    }
}
