/*
 * Keeps JSON snapshots in a KeevaStore for seven days and hands them back once, when their key
 * matches something InstalledPackages reports. cacheEntry stamps each snapshot with an expiry time
 * and the time it was saved, and stores it under a prefixed key. loadUnexpired reads all prefixed
 * entries and asks InstalledPackages which of the stripped keys to return. For each returned key
 * it adds an elapsed-time field, returns the snapshot and deletes it, then purges every entry
 * whose expiry has passed.
 */
package com.dralatec.traceback.ads;

import android.content.Context;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExpiringStore {
    /**
     * Key and character table read by the decode method below.
     */
    private static long cipherKey = 5420744511450248306L;
    private static char[] encodedChars = {};
    /**
     * Seven days, 604,800,000 ms.
     */
    private static final long TTL_MILLIS = TimeUnit.DAYS.toMillis(7);

    private InstalledPackages store;
    private KeevaStore keyValueStore;

    ExpiringStore(final Context context) {
        this.store = new InstalledPackages(context);
        this.keyValueStore = new KeevaStore(context, decode(30, '\uf071', 0).intern(), decode(29, '\u6092', 30).intern());
    }

    public InstalledPackages getStore() {
        return store;
    }

    public void cacheEntry(final String key, final long timestamp, final JSONObject data) {
        final JSONObject cached = JsonSanitizer.copyObject(data, true);
        try {
            // Expiry is the save time plus the TTL, so a save time of 1,000 gives 604,801,000. The
            // next field keeps the save time itself.
            cached.put(decode(9, '\0', 59).intern(), timestamp + ExpiringStore.TTL_MILLIS);
            cached.put(decode(3, '\0', 68).intern(), timestamp);
        } catch (JSONException exception) {
            // On failure the snapshot is still stored, holding whichever fields were added.
            LogUtils.LogError(decode(24, '\0', 71).intern(), decode(38, '\uaf9f', 95).intern() + exception.getLocalizedMessage());
        }
        // Stored as plain JSON text under the prefixed key.
        this.keyValueStore.putNonEncrypted(ExpiringStore.prefixKey(key), cached.toString());
    }

    public Map<String, JSONObject> loadUnexpired() {
        final Map<String, JSONObject> unexpired = new HashMap<>();
        // The returned map is keyed by full prefixed keys, which is why the lookups below go
        // through prefixKey again.
        final Map<String, String> cached = this.keyValueStore.queryNonEncrypted(ExpiringStore.prefixKey(decode(1, '\0', 133).intern()));
        final List<String> strippedKeys = ExpiringStore.stripPrefixedKeys(cached);
        for (final String key : this.store.getInstalled(strippedKeys)) {
            final String cachedJson = cached.get(ExpiringStore.prefixKey(key));
            final long timeLeft = this.store.getFirstInstallTime(key);
            try {
                final JSONObject eventData = new JSONObject(cachedJson);
                // Expiry minus the TTL gives back the save time. With no positive install time the
                // field is now minus that time. Otherwise it is install time minus save time:
                // install time 5,000 and save time 1,000 give 4,000.
                if (timeLeft <= 0) {
                    eventData.put(decode(15, '\u6cb6', 148).intern(), System.currentTimeMillis() - (eventData.getLong(decode(9, '\0', 59).intern()) - ExpiringStore.TTL_MILLIS));
                } else {
                    eventData.put(decode(14, '\0', 134).intern(), timeLeft - (eventData.getLong(decode(9, '\0', 59).intern()) - ExpiringStore.TTL_MILLIS));
                }
                unexpired.put(key, eventData);
            } catch (JSONException exception) {
                LogUtils.LogError(decode(24, '\0', 71).intern(), decode(49, '\u98da', 163).intern() + exception.getLocalizedMessage());
            }
            // Deleted even if parsing failed, so each matched entry is handed out at most once.
            this.keyValueStore.removeNonEncrypted(ExpiringStore.prefixKey(key));
        }
        // Runs over the whole map read earlier, including entries just deleted, and passes full
        // prefixed keys directly.
        for (final String key : ExpiringStore.expiredKeys(cached)) {
            this.keyValueStore.removeNonEncrypted(key);
        }
        return unexpired;
    }

    private static List<String> stripPrefixedKeys(final Map<String, String> cached) {
        final List<String> list = new ArrayList<>();
        for (final String key : cached.keySet()) {
            // Cuts off the prefix by its length, which relies on every returned key starting with
            // it.
            list.add(key.substring(ExpiringStore.prefixKey("").length()));
        }
        return list;
    }

    private static List<String> expiredKeys(final Map<String, String> data) {
        final List<String> expired = new ArrayList<>();
        for (final String key : data.keySet()) {
            try {
                final JSONObject value = new JSONObject(data.get(key));
                // optLong returns 0 for a missing field, so such entries count as expired. Entries
                // that cannot be parsed are logged and kept.
                if (System.currentTimeMillis() > value.optLong(decode(9, '\0', 59).intern())) {
                    expired.add(key);
                }
            } catch (JSONException exception) {
                LogUtils.LogError(decode(24, '\0', 71).intern(), decode(50, '\0', 212).intern() + exception.getLocalizedMessage());
            }
        }
        return expired;
    }

    public static String prefixKey(final String key) {
        return decode(19, '\0', 262).intern() + key;
    }

    // Decodes an obfuscated string stored in the encoded character table.
    private static String decode(final int length, final char key, final int offset) {
        // Character i is table[offset+i] XOR i*cipherKey XOR key, cut to 16 bits.
        final char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * cipherKey ^ key);
        }
        return new String(chars);
    }
}
