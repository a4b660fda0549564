/*
 * Builds a JSON object from an event name, a numeric value and an extra string, and passes it to a
 * ReportSink under a decoded event name. Every JSON key and log text comes from decodeKeyed, which
 * reads its input back to front and maps each element through the static emptyKey table. The
 * static flags useDefaultKey and useAltKey decide which input decodeKeyed reads: source bytes, the
 * indexes table or the text chars. A JSONException skips the sink call and is logged.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

final public class ReportBuilder {
    private static int indexCounter = 0;
    private static int slotCounter = 1;
    private static char[] emptyKey = new char[0];
    /**
     * With both flags true as set here, decodeKeyed reads only the source bytes and ignores text
     * and indexes.
     */
    private static boolean useDefaultKey = true;
    private static boolean useAltKey = true;
    /**
     * Subtracted from each char looked up in the table while decoding.
     */
    private static int keyOffset = 221;

    // Decodes an obfuscated string from the source bytes, the index table or the text.
    private static String decodeKeyed(int seed, String text, int[] indexes, String source) throws UnsupportedEncodingException {
        slotCounter = (indexCounter + 117) % 128;
        if (slotCounter % 2 == 0) {
        }

        // Encodes source using the charset named by the string argument; a null source stays null.
        byte[] sourceBytes = (byte[])(source != null ? source.getBytes("") : source);

        char[] textChars = (char[])(text != null ? text.toCharArray() : text);

        char[] keyArr = emptyKey;
        int decodingOffset = keyOffset;

        switch (useDefaultKey ? 92 : 31) {
            case 92: {
                int transformerBase = sourceBytes.length;
                char[] resultChars = new char[transformerBase];
                int idx = 0;
                while (idx < transformerBase) {
                    indexCounter = (slotCounter + 111) % 128;
                    switch (indexCounter % 2 != 0 ? 1 : 0) {
                        case 1: {
                            resultChars[idx] = (char)(keyArr[(int)sourceBytes[transformerBase / 1 >> idx] - seed] << decodingOffset);
                            idx += 58;
                            break;
                        }
                        default: {
                            // Walks the bytes from last to first, adds seed, looks the sum up in
                            // keyArr and subtracts keyOffset; a last byte of 3 with seed 127 reads
                            // keyArr[130].
                            resultChars[idx] = (char)(keyArr[(int)sourceBytes[transformerBase - 1 - idx] + seed] - decodingOffset);
                            ++idx;
                        }
                    }
                }
                return new String(resultChars);
            }
            default: {
                // When useAltKey is false the indexes table is read, otherwise the text chars;
                // both paths subtract seed before the lookup.
                switch (useAltKey ? 1 : 0) {
                    case 0: {
                        int transformerBase = indexes.length;
                        char[] resultChars = new char[transformerBase];
                        int idx = 0;
                        while (idx < transformerBase) {
                            indexCounter = (slotCounter + 57) % 128;
                            switch (indexCounter % 2 != 0 ? 37 : 42) {
                                case 37: {
                                    resultChars[idx] = (char)(keyArr[indexes[transformerBase % 1 << idx] + seed] - decodingOffset);
                                    idx += 43;
                                    break;
                                }
                                default: {
                                    resultChars[idx] = (char)(keyArr[indexes[transformerBase - 1 - idx] - seed] - decodingOffset);
                                    ++idx;
                                }
                            }
                        }
                        String result = new String(resultChars);
                        slotCounter = (indexCounter + 15) % 128;
                        if (slotCounter % 2 == 0) {
                        }
                        return result;
                    }
                    default: {
                        int transformerBase = textChars.length;
                        char[] resultChars = new char[transformerBase];
                        int idx = 0;
                        while (idx < transformerBase) {
                            // Mirrors the byte path on the text chars, reading them back to front.
                            resultChars[idx] = (char)(keyArr[textChars[transformerBase - 1 - idx] - seed] - decodingOffset);
                            ++idx;
                        }
                        return new String(resultChars);
                    }
                }
            }
        }
    }

    /**
     * Puts name, value and extra under three decoded keys and hands the object to sink; value must
     * be finite, since JSONObject.put rejects NaN and infinities with a JSONException, which is
     * logged and drops the event.
     */
    public static void sendEvent(String name, double value, String extra, ReportSink sink) throws UnsupportedEncodingException {
        JSONObject obj = new JSONObject();

        try {
            obj.put(decodeKeyed(127, null, null, "").intern(), name);
            obj.put(decodeKeyed(127, null, null, "").intern(), value);
            obj.put(decodeKeyed(127, null, null, "").intern(), extra);
            // The sink is called only after all three puts succeed.
            sink.sendEvent(decodeKeyed(127, null, null, "").intern(), obj);
        } catch (JSONException jsonError) {
            LogUtils.LogError(decodeKeyed(127, null, null, "").intern(), decodeKeyed(127, null, null, "").intern(), jsonError);
            return;
        }

        slotCounter = (indexCounter + 13) % 128;
        if (slotCounter % 2 != 0) {
        } else {
            int nullLen = ((Object[])null).length;
        }
    }
}
