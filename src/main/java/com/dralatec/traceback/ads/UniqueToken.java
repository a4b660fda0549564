/*
 * Holds a per-instance token string, which AbstractMultiConnector.setConfig passes to each child
 * connector. A new instance builds its default from a random UUID with one substring removed and a
 * prefix added in front. setUniqueToken replaces the value and returns this, so calls can be
 * chained.
 */
package com.dralatec.traceback.ads;

import java.util.UUID;

public final class UniqueToken {
    private static long decodeKey = 7867160821038866601L;
    /**
     * Evaluated once for each new instance, so every instance gets its own random UUID-based
     * default.
     */
    private String uniqueToken = (new StringBuilder()).append(decode("").intern()).append(UUID.randomUUID().toString().replace(decode("").intern(), "")).toString();

    /**
     * No check is made, so a null id is stored and later returned as it is.
     */
    public final UniqueToken setUniqueToken(String id) {
        uniqueToken = id;
        return this;
    }

    public final String getUniqueToken() {
        return uniqueToken;
    }

    // Decodes an obfuscated string literal; the first four chars are the key stream seed.
    private static String decode(String data) {
        char[] chars = CharShuffler.shuffleChars(decodeKey, data != null ? data.toCharArray() : null);
        for (int i = 4; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * decodeKey);
        }
        return new String(chars, 4, chars.length - 4);
    }
}
