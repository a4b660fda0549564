package com.dralatec.keeva;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A key-value store over SharedPreferences. A query is a key prefix followed by one wildcard character:
 * it matches every key that starts with the prefix, and answers with the full keys.
 */
public final class Keeva {
    private final SharedPreferences prefs;

    /**
     * Each name gets its own private preferences file, keeva_ plus the name.
     */
    public Keeva(Context context, String name, String key) {
        this.prefs = context.getSharedPreferences("keeva_" + name, Context.MODE_PRIVATE);
    }

    public String getForNonEncryptedKey(String key) {
        return prefs.getString(key, null);
    }

    public void putForNonEncryptedKey(String key, String value) {
        // apply() updates memory at once and writes to disk later.
        prefs.edit().putString(key, value).apply();
        if (KeevaConfig.logDebug) {
            Log.d("Keeva", "put " + key);
        }
    }

    public void removeForNonEncryptedKey(String key) {
        prefs.edit().remove(key).apply();
    }

    public int countForNonEncryptedQuery(String query) {
        return matching(query, Integer.MAX_VALUE).size();
    }

    public HashMap<String, String> getForNonEncryptedQuery(String query) {
        return matching(query, Integer.MAX_VALUE);
    }

    public HashMap<String, String> getForNonEncryptedQuery(String query, int limit) {
        return matching(query, limit);
    }

    /** The first {@code limit} entries, in key order, whose keys start with the query less its wildcard. */
    private HashMap<String, String> matching(String query, int limit) {
        // Drops the last character, the wildcard: "uid_*" gives "uid_". An empty query gives an
        // empty prefix, which matches every key.
        String prefix = query.isEmpty() ? query : query.substring(0, query.length() - 1);
        HashMap<String, String> result = new HashMap<>();
        // Sorted by key so a limit takes the first keys in order. The returned HashMap does not
        // keep that order.
        for (Map.Entry<String, ?> entry : new TreeMap<>(prefs.getAll()).entrySet()) {
            // Checked before adding, so a limit of 0 gives an empty map.
            if (result.size() >= limit) {
                break;
            }
            // Non-string values are skipped and do not count toward the limit.
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                result.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return result;
    }
}
