/*
 * Builds a NetworkConfig from the inherited JSON data combined with the RemoteConfig session the
 * constructor sets. Numeric settings fall back to the field defaults. Stripped keys and blocked
 * events join the session's list with the data's list. Host and path are read from a nested object
 * when present, and otherwise use decoded default strings. build relies on setSession having run,
 * which the constructor guarantees.
 */
package com.dralatec.traceback.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RequestFactory extends EventData {

    // state that steers the branches below
    private static int flowState = 0;
    private static int flowSeed = 1;
    private static long cipherKey = -8759594467314845937L;
    private static char[] cipherData = {};

    /**
     * 120 seconds is 120000 ms, which fits an int.
     */
    private final int dispatchDelayMillis = (int) TimeUnit.SECONDS.toMillis(120);
    private final int batchSize = 40;
    private final int maxStringLength = 9850;
    
    private final String host = decode(7, '\0', 0).intern();
    private final String path = decode(9, '\0', 7).intern();
    
    public RequestFactory(RemoteConfig config) {
        super();
        // Must run before build, which calls getSession for two of its lists.
        setSession(config);
    }

    private List<String> readPurgedEvents() {
        int index = 0;
        List<String> list = new ArrayList<>();
        // Returns an empty list when the key is missing or not an array; each element goes through
        // optString.
        JSONArray array = getData().optJSONArray(decode(3, '\0', 31).intern());
        if (array != null) {
            int state = flowState + 107;
            flowSeed = state % 128;
            // When state is even, the first element is skipped; from flowState 0 state is 107,
            // which is odd, so reading starts at index 0.
            if (state % 2 == 0) {
                index = 1;
            }
            for (; index < array.length(); index++) {
                int next = flowState + 119;
                flowSeed = next % 128;
                list.add(array.optString(index));
            }
        }
        return list;
    }

    public final NetworkConfig build(boolean debug) {
        NetworkConfig networkConfig = new NetworkConfig()
                .setDispatchDelay(getData().optInt(decode(3, '\u3fe9', 16).intern(), dispatchDelayMillis))
                .setBatchSize(getData().optInt(decode(3, '\0', 19).intern(), this.batchSize))
                .setMaxStringLength(getData().optInt(decode(3, '\0', 22).intern(), this.maxStringLength));
        List<String> strippedKeys = getSession().getStrippedKeys();
        // Data entries are appended after the session's, in place on the list getStrippedKeys
        // returned, which therefore must be mutable.
        strippedKeys.addAll(JsonSanitizer.optStringList(getData(), decode(3, '\0', 25).intern(), new ArrayList<String>()));
        networkConfig = networkConfig.setStrippedKeys(strippedKeys);
        List<String> blockedEvents = getSession().getBlockedEvents();
        blockedEvents.addAll(JsonSanitizer.optStringList(getData(), decode(3, '\u678f', 28).intern(), new ArrayList<String>()));
        networkConfig = networkConfig.setBlockedEvents(blockedEvents);
        networkConfig = networkConfig.setPurgedEvents(readPurgedEvents());
        // A missing nested object and a missing one-char key both give the same decoded default
        // host.
        JSONObject target = getData().optJSONObject(decode(3, '\0', 34).intern());
        String host;
        if (target != null) {
            int state = flowState + 101;
            flowSeed = state % 128;
            host = target.optString(decode(1, '\0', 37).intern(), decode(7, '\0', 0).intern());
        } else {
            host = decode(7, '\0', 0).intern();
        }
        NetworkConfig hostBound = networkConfig.setHost(host);
        // The same nested object is looked up again, this time for the path.
        JSONObject endpoint = getData().optJSONObject(decode(3, '\0', 34).intern());
        String path;
        if (endpoint == null) {
            path = decode(9, '\0', 7).intern();
        } else {
            int state = flowSeed + 79;
            flowState = state % 128;
            // Parity picks key and default: from flowSeed 1, state is 80, which is even, so the
            // key at offset 38 is read with the default at offset 7.
            if (state % 2 != 0) {
                path = endpoint.optString(decode(1, '\u9998', 108).intern(), decode(62, '\0', 24).intern());
            } else {
                path = endpoint.optString(decode(1, '\u9998', 38).intern(), decode(9, '\0', 7).intern());
            }
        }
        // The debug flag passes through unchanged.
        NetworkConfig result = hostBound.setPath(path).setDebug(debug);
        int last = flowSeed + 1;
        flowState = last % 128;
        return result;
    }

    // decodes a string from the cipher table
    private static String decode(int length, char mask, int offset) {
        char[] chars = new char[length];
        int state = flowSeed + 25;
        flowState = state % 128;
        int index = 0;
        while (index < length) {
            int next = flowState + 107;
            flowSeed = next % 128;
            // Same scheme as RemoteConfig's decode: table entry XOR index * cipherKey XOR mask.
            chars[index] = (char) (cipherData[offset + index] ^ index * cipherKey ^ mask);
            index++;
        }
        return new String(chars);
    }

}
