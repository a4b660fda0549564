/*
 * Produces a UniqueToken whose value is read from the inherited data under a decoded key, with a
 * per-instance session id as fallback. That id is a decoded prefix followed by a random UUID with
 * a decoded substring removed. decode here walks a byte table backwards. Its length comes from
 * lengthSeed plus lengthOffset, or from the table itself, and each character is built by adding a
 * shifted, masked byte to the character before it.
 */
package com.dralatec.traceback.ads;

import java.util.UUID;

public final class SessionLoader extends EventData {

    // state that steers the branches below
    private static int flowState = 0;
    private static int flowSeed = 1;
    private static int indexOffset = 1744126470;
    private static int lengthOffset = 113;
    private static byte[] cipherData = {};
    private static int charOffset = 1679116701;

    private final String sessionId;

    public SessionLoader(RemoteConfig config) {
        super();
        // Built once per instance, so repeated buildRecord calls on one instance share the same
        // fallback id.
        sessionId = decode((byte) 31, -1744126470, -1679116586, -114, (short) -14).intern()
                + UUID.randomUUID().toString()
                        .replace(decode((byte) 84, -1744126469, -1679116656, -114, (short) -106).intern(), "");
        setSession(config);
    }

    public final UniqueToken buildRecord() {
        UniqueToken record = new UniqueToken().setUniqueToken(
                getData().optString(decode((byte) 17, -1744126468, -1679116595, -114, (short) 50).intern(), sessionId));
        int state = flowSeed + 65;
        flowState = state % 128;
        return record;
    }

    // decodes a string from the cipher table
    private static String decode(byte mask, int index, int charBase, int lengthSeed, short shift) {
        int step = 0;
        StringBuilder builder = new StringBuilder();
        // Every call here passes -114, and -114 + 113 = -1, so the length is read from the table
        // instead.
        int count = lengthSeed + lengthOffset;
        boolean countFromTable = count == -1;
        if (countFromTable) {
            if (cipherData != null) {
                // Callers pass index values that offset indexOffset; -1744126470 + 1744126470 = 0,
                // so the first call reads entry 0, adds 113 and keeps the low byte.
                count = (byte) (cipherData[indexOffset + index] + lengthOffset);
            } else {
                count = (short) (((short[]) null)[indexOffset + index] + lengthOffset);
            }
        }
        if (count > 0) {
            // With a length from the table, step becomes 1 and the cursor starts at start + count
            // - 1, the last byte of the run, then moves down.
            int position = indexOffset + (index + count - 2);
            if (!countFromTable) {
                int state = flowState + 57;
                flowSeed = state % 128;
            } else {
                int state = flowSeed + 87;
                flowState = state % 128;
                step = 1;
            }
            int cursor = step + position;
            // The first char is the int sum of charOffset and charBase cut to 16 bits; it needs no
            // table byte.
            char current = (char) (charOffset + charBase);
            builder.append(current);
            for (int appended = 1; appended < count; appended++) {
                int state = flowState + 105;
                flowSeed = state % 128;
                int nextCursor;
                if (state % 2 == 0) {
                    byte[] data = cipherData;
                    // faults on this branch
                    int fault = 73 / 0;
                    if (data != null) {
                        nextCursor = cursor - 1;
                        current = (char) (((byte) (cipherData[cursor] + shift) ^ mask) + current);
                    } else {
                        nextCursor = cursor - 1;
                        current = (char) (((short) (((short[]) null)[cursor] + shift) ^ mask) + current);
                    }
                } else if (cipherData == null) {
                    nextCursor = cursor - 1;
                    current = (char) (((short) (((short[]) null)[cursor] + shift) ^ mask) + current);
                } else {
                    nextCursor = cursor - 1;
                    // Each later char is the previous char plus (table byte + shift, as a byte)
                    // XOR mask, and the cursor steps back one entry.
                    current = (char) (((byte) (cipherData[cursor] + shift) ^ mask) + current);
                }
                builder.append(current);
                int next = flowSeed + 9;
                flowState = next % 128;
                cursor = nextCursor;
            }
        }
        return builder.toString();
    }

}
