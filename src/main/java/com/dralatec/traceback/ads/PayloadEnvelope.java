package com.dralatec.traceback.ads;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayloadEnvelope {
    // Step counters; some parities deliberately throw.
    private static int counterA = 0;
    private static int counterB = 1;
    private static char[] alphabet = {};
    private static char gridSize = '\u0003';
    private JSONObject data;
    private boolean stored;
    private String id;

    PayloadEnvelope(JSONObject json) {
        this(json, false, UUID.randomUUID().toString());
    }

    PayloadEnvelope(JSONObject json, boolean stored, String id) {
        this.data = json;
        this.stored = stored;
        this.id = id;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(unscramble((byte) 96, 8, "").intern(), this.data);
        json.put(unscramble((byte) 62, 4, "").intern(), this.id);
        int step = counterB + 51;
        counterA = step % 128;
        switch (step % 2 == 0 ? 3 : 62) {
            case 3:
                break;
            default:
                int length = ((Object[]) null).length;
                break;
        }
        return json;
    }

    public final JSONObject getData() {
        int step = counterA + 101;
        counterB = step % 128;
        JSONObject json = this.data;
        int next = counterB + 93;
        counterA = next % 128;
        switch (next % 2 != 0 ? 47 : 27) {
            case 47:
                int failure = 21 / 0;
                break;
            default:
                break;
        }
        return json;
    }

    public final String getId() {
        String result;
        int step = counterA + 85;
        counterB = step % 128;
        switch (step % 2 == 0 ? 0 : 1) {
            case 1:
                result = this.id;
                break;
            default:
                result = this.id;
                int failure = 25 / 0;
                break;
        }
        int next = counterA + 97;
        counterB = next % 128;
        switch (next % 2 == 0 ? 48 : 42) {
            case 48:
                int failure = 86 / 0;
                break;
            default:
                break;
        }
        return result;
    }

    // Digraph substitution over the alphabet grid.
    private static String unscramble(byte shift, int length, String str) {
        char[] source;
        if (str != null) {
            int step = counterA + 117;
            counterB = step % 128;
            source = str.toCharArray();
            if (step % 2 == 0) {
                int nullLength = ((Object[]) null).length;
            }
        } else {
            source = null;
        }
        char[] table = alphabet;
        char size = gridSize;
        char[] result = new char[length];
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (source[length] - shift);
            int step = counterA + 11;
            counterB = step % 128;
        }
        if (length > 1) {
            for (int index = 0; index < length; index += 2) {
                char first = source[index];
                char second = source[index + 1];
                if (first == second) {
                    result[index] = (char) (first - shift);
                    result[index + 1] = (char) (second - shift);
                } else {
                    int divide = MathUtils.divide(first, size);
                    int remainder = MathUtils.remainder(first, size);
                    int divide2 = MathUtils.divide(second, size);
                    int remainder2 = MathUtils.remainder(second, size);
                    if (remainder == remainder2) {
                        int previousIndex = MathUtils.previousIndex(divide, size);
                        int previousIndex2 = MathUtils.previousIndex(divide2, size);
                        int multiplyAdd = MathUtils.multiplyAdd(previousIndex, remainder, size);
                        int multiplyAdd2 = MathUtils.multiplyAdd(previousIndex2, remainder2, size);
                        result[index] = table[multiplyAdd];
                        result[index + 1] = table[multiplyAdd2];
                    } else if (divide != divide2) {
                        int multiplyAdd3 = MathUtils.multiplyAdd(divide, remainder2, size);
                        int multiplyAdd4 = MathUtils.multiplyAdd(divide2, remainder, size);
                        result[index] = table[multiplyAdd3];
                        result[index + 1] = table[multiplyAdd4];
                    } else {
                        int previousIndex3 = MathUtils.previousIndex(remainder, size);
                        int previousIndex4 = MathUtils.previousIndex(remainder2, size);
                        int multiplyAdd5 = MathUtils.multiplyAdd(divide, previousIndex3, size);
                        int multiplyAdd6 = MathUtils.multiplyAdd(divide2, previousIndex4, size);
                        result[index] = table[multiplyAdd5];
                        result[index + 1] = table[multiplyAdd6];
                    }
                }
                int step = counterA + 101;
                counterB = step % 128;
            }
        }
        return new String(result);
    }
}
