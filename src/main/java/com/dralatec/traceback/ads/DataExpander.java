/*
 * Adds connector version data to outgoing ad events. The event sender asks it for extra data for
 * each event; for one event name it returns ConnectorManager.getConnectorsInfo, and for any other
 * name it returns null.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.ConnectorEventExpander;

import org.json.JSONObject;

final class DataExpander implements ConnectorEventExpander {

    private static long stringKey = -5686748112586106937L;
    private ConnectorManager manager;

    DataExpander(ConnectorManager manager) {
        this.manager = manager;
    }

    // Decodes an obfuscated string; the first four characters only seed the decoding
    private static String decodeString(String str) {
        char[] toCharArray = str != null ? str.toCharArray() : null;
        char[] shuffleChars = CharShuffler.shuffleChars(stringKey, toCharArray);
        for (int i = 4; i < shuffleChars.length; i++) {
            shuffleChars[i] = (char) (shuffleChars[i] ^ shuffleChars[i % 4] ^ (i - 4) * stringKey);
        }
        return new String(shuffleChars, 4, shuffleChars.length - 4);
    }

    @Override
    public final JSONObject getDataToExpand(String event, JSONObject values) {
        JSONObject extras = null;
        // Comparing the event name first keeps getConnectorsInfo, which copies and walks the
        // connector list, off every other event.
        if (event.equals(decodeString("").intern())) {
            extras = this.manager.getConnectorsInfo();
        }
        return extras;
    }
}
