/*
 * Holds a JSON configuration that starts empty and is replaced by load or updateConfig. The
 * getters read string lists and ints from it under keys built by decode, and fall back to defaults
 * when a key is absent. load takes a cached value from a ValueLoader and registers a listener,
 * which applies later values through updateConfig and then runs the caller's callback. The static
 * counters are advanced modulo 128 in most methods, and their parity picks branches, so which key
 * a getter reads can depend on earlier calls.
 */
package com.dralatec.traceback.ads;

import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfig {

    // state that steers the branches below
    private static int flowState = 0;
    private static int flowSeed = 1;
    private static long cipherKey = 4871585685430106214L;
    private static char[] cipherData = {};

    /**
     * Fixed-size list from Arrays.asList, passed only as getLabelList's default, so a caller that
     * gets it back cannot add to it.
     */
    private final List<String> fallbackKeys = Arrays.asList(decode(20, '\u0c37', 0).intern(), decode(15, '\0', 20).intern(), "");
    private final int defaultCount = 7;
    private final List<String> defaultItems = new ArrayList<>();
    private final int defaultDepth = 2;
    /**
     * Until a load or update parses, every getter sees no keys and returns its default.
     */
    private JSONObject config = new JSONObject();

    public final List<String> getStrippedKeys() {
        // A fresh ArrayList is passed as the default because RequestFactory.build appends to the
        // list returned here.
        List<String> list = JsonSanitizer.optStringList(config, decode(3, '\0', 61).intern(), new ArrayList<String>());
        // Worked number: with the initial flowSeed of 1, state is 40, so flowState becomes 40.
        int state = flowSeed + 39;
        flowState = state % 128;
        if (state % 2 != 0) {
            ((RemoteConfig) null).baseHashCode();
        }
        return list;
    }

    public final List<String> getBlockedEvents() {
        List<String> list = JsonSanitizer.optStringList(config, decode(3, '\u9daa', 64).intern(), new ArrayList<String>());
        int state = flowState + 13;
        flowSeed = state % 128;
        return list;
    }

    final List<String> getItemList() {
        int state = flowSeed + 101;
        flowState = state % 128;
        List<String> list = JsonSanitizer.optStringList(config, decode(3, '\0', 54).intern(), defaultItems);
        int next = flowSeed + 29;
        flowState = next % 128;
        if (next % 2 != 0) {
            // faults on this branch
            int fault = 12 / 0;
        }
        return list;
    }

    final List<String> getLabelList() {
        int state = flowSeed + 109;
        flowState = state % 128;
        List<String> list;
        // Parity picks the key; from the initial flowSeed of 1, state is 110, which is even, so
        // the key at offset 47 is read.
        if (state % 2 != 0) {
            list = JsonSanitizer.optStringList(config, decode(3, '\0', 6).intern(), fallbackKeys);
        } else {
            list = JsonSanitizer.optStringList(config, decode(3, '\0', 47).intern(), fallbackKeys);
        }
        return list;
    }

    final int getCount() {
        int state = flowSeed + 105;
        flowState = state % 128;
        int count;
        // From flowSeed 1, state is 106, which is even, so the key at offset 50 is read with
        // defaultCount (7); the odd case reads a different key with default 72.
        if (state % 2 == 0) {
            count = config.optInt(decode(4, '\0', 50).intern(), defaultCount);
        } else {
            count = config.optInt(decode(5, '\0', 10).intern(), 72);
        }
        int next = flowState + 95;
        flowSeed = next % 128;
        if (next % 2 == 0) {
            ((RemoteConfig) null).baseHashCode();
        }
        return count;
    }

    final int getDepth() {
        int state = flowState + 51;
        flowSeed = state % 128;
        int value;
        // From flowState 0, state is 51, which is odd, so the key at offset 57 is read with
        // defaultDepth (2); the even case uses default 4.
        if (state % 2 != 0) {
            value = config.optInt(decode(4, '\0', 57).intern(), defaultDepth);
        } else {
            value = config.optInt(decode(5, '\0', 71).intern(), 4);
        }
        int next = flowState + 9;
        flowSeed = next % 128;
        return value;
    }

    final void load(ValueLoader valueLoader, final Runnable callback) {
        final RemoteConfig self = this;
        
        // The returned string serves as the immediate configuration; callback runs only from the
        // listener, not for this returned value.
        String cachedConfigRaw = valueLoader.fetchValueOrDefault(
                decode(9, '\uc2b9', 35).intern(),
                decode(3, '\u0f93', 44).intern(), 
                new OnValueReceivedListener() {

                    @Override
                    public final void onValueReceived(String key, String value) {
                        RemoteConfig.updateConfig(self, value);
                        callback.run();
                    }
        });
        // A null, empty or unparsable cached value keeps the current config; a successful parse
        // returns early and skips the counter update below.
        if (!TextUtils.isEmpty(cachedConfigRaw)) {
            try {
                this.config = new JSONObject(cachedConfigRaw);
                return;
            } catch (JSONException e) {
                // keep the previous configuration
            }
        }
        int state = flowState + 107;
        flowSeed = state % 128;
        if (state % 2 == 0) {
            // faults on this branch
            int fault = 59 / 0;
        }
    }

    /**
     * Static so the anonymous listener can apply a value to its captured instance; null, empty or
     * unparsable values leave the previous config in place.
     */
    static void updateConfig(RemoteConfig remoteConfig, String value) {
        int state = flowSeed + 113;
        flowState = state % 128;
        if (state % 2 != 0) {
            boolean empty = TextUtils.isEmpty(value);
            ((RemoteConfig) null).baseHashCode();
            if (empty) {
                return;
            }
        } else if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            remoteConfig.config = new JSONObject(value);
        } catch (JSONException e) {
            return;
        }
        int next = flowState + 35;
        flowSeed = next % 128;
    }

    // decodes a string from the cipher table
    private static String decode(int length, char mask, int offset) {
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int state = flowSeed + 31;
            flowState = state % 128;
            // Each char is the table entry at offset + index, XORed with index * cipherKey and
            // with mask, then cut to 16 bits.
            chars[index] = (char) (cipherData[offset + index] ^ index * cipherKey ^ mask);
            index++;
            int next = flowSeed + 117;
            flowState = next % 128;
        }
        return new String(chars);
    }

    private int baseHashCode() {
        // Returns Object's identity hash through super.
        return super.hashCode();
    }
}
