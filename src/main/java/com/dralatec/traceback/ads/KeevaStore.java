/*
 * Wraps a Keeva key-value store built from a context, package name and app key, and passes through
 * its plain-entry queries, counts, reads, writes and removals. On top of that it records write
 * times. putWithTimestamp stores the current time under the key with a decoded suffix appended,
 * and isStale reads that same derived key to judge elapsed time. Both methods must build the
 * derived key the same way for staleness checks to work.
 */
package com.dralatec.traceback.ads;

import android.content.Context;

import com.dralatec.keeva.Keeva;
import com.dralatec.keeva.KeevaConfig;
import com.dralatec.traceback.LogUtils;

import java.util.HashMap;

public final class KeevaStore {
    private Keeva store;
    /**
     * Seed passed to CharShuffler and also mixed into every character that decodeKey produces.
     */
    private static long key = 2687214128687469227L;

    public KeevaStore(Context context, String packageName, String appKey) {
        // The or-assignment can turn Keeva debug logging on but never off.
        KeevaConfig.logDebug |= LogUtils.logDebug;
        this.store = new Keeva(context, packageName, appKey);
    }

    public final int countNonEncrypted(String queryString) {
        return this.store.countForNonEncryptedQuery(queryString);
    }

    public final HashMap<String, String> queryNonEncrypted(String queryString) {
        return this.store.getForNonEncryptedQuery(queryString);
    }

    public final HashMap<String, String> queryNonEncryptedLimited(String queryString, int limit) {
        return this.store.getForNonEncryptedQuery(queryString, limit);
    }

    public final String getNonEncryptedValue(String key) {
        return this.store.getForNonEncryptedKey(key);
    }

    public final void removeNonEncrypted(String key) {
        this.store.removeForNonEncryptedKey(key);
    }

    public final void putNonEncrypted(String key, String value) {
        this.store.putForNonEncryptedKey(key, value);
    }

    /**
     * Stores the value and, under a derived key, the time it was written.
     */
    public final void putWithTimestamp(String key, String value) {
        this.store.putForNonEncryptedKey(key, value);

        // Built the same way as in isStale; if only one of the two changes, every key reads as
        // stale.
        String timestampKey = new StringBuilder().append(key).append(decodeKey("").intern()).toString();
        // Stored as a decimal string so that isStale can read it back with Long.parseLong.
        String timestamp = Long.toString(TraceHelper.getCurrentTimeMillis());
        this.store.putForNonEncryptedKey(timestampKey, timestamp);
    }

    /**
     * Returns true when no timestamp is stored for the key or at least {@code millis} have passed since it.
     */
    public final boolean isStale(String key, long millis) {
        String stored = this.store.getForNonEncryptedKey(new StringBuilder().append(key).append(decodeKey("").intern()).toString());
        if (stored == null) {
            return true;
        }
        // Example: stored 1000 and now 6000 give an age of 5000, so a limit of 5000 returns true
        // and 5001 returns false. A non-numeric stored value makes parseLong throw
        // NumberFormatException.
        long age = TraceHelper.getCurrentTimeMillis() - Long.parseLong(stored);
        return age >= millis;
    }

    // Decodes an obfuscated string constant.
    private static String decodeKey(String encoded) {
        char[] buffer;
        if (encoded == null) {
            buffer = null;
        } else {
            buffer = encoded.toCharArray();
        }

        // The first four characters of the shuffled buffer serve as a repeating mask and are left
        // out of the result.
        buffer = CharShuffler.shuffleChars(key, buffer);

        for (int i = 4; i < buffer.length; i++) {
            // Each character from index 4 onward is XORed with mask character i % 4 and with (i -
            // 4) * key, and the cast to char keeps the low 16 bits.
            buffer[i] = (char) ((int) (buffer[i] ^ buffer[i % 4] ^ (i - 4) * key));
        }
        return new String(buffer, 4, buffer.length - 4);
    }
}
