/*
 * Filters or passes lists of event strings, wraps them as a JSON array under one key in a
 * JSONObject built by toJson, and hands that object with a key to a ReportSink. Both public
 * senders skip the sink for empty input and send any exception to ErrorLogger instead of
 * rethrowing it. Every key and log text comes from decodeString, which rebuilds characters from
 * the shared KEY_C table.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends lists of stored events to a {@link ReportSink} as a JSON array.
 */
public final class ListSender {

    /**
     * Events longer than 0x32 (50) characters are logged and dropped, so a 51-character event is
     * rejected while a 50-character one is kept; a null list throws inside the try and ends up in
     * ErrorLogger.
     */
    public static void sendFiltered(final List<String> eventsList,
                                    final ReportSink sink) throws UnsupportedEncodingException {
        try {
            List<String> accepted = new ArrayList<String>();
            for (String event : eventsList) {
                if (event.length() > 0x32) {
                    LogUtils.ExtLogError(decodeString(false, "", new int[]{}).intern(),
                            decodeString(false, "", new int[]{}).intern() + event
                                    + decodeString(false, "", new int[]{}).intern());
                } else {
                    accepted.add(event);
                }
            }
            String key = decodeString(false, "", new int[]{}).intern();
            // When every event was rejected, nothing is sent, so the sink never receives an empty
            // payload.
            if (accepted.size() > 0) {
                sink.sendEvent(key, toJson(accepted));
            }
        } catch (Exception e) {
            ErrorLogger.logError(decodeString(false, "", new int[]{}).intern(),
                decodeString(true, "", new int[]{}).intern() + eventsList,
                e, true);
        }
    }

    /**
     * Unlike sendFiltered, no length check is applied; a null or empty list returns before the
     * sink is touched.
     */
    public static void sendList(final List<String> eventsList,
                                final ReportSink sink) throws UnsupportedEncodingException {
        try {
            String key = decodeString(true, "", new int[]{}).intern();
            if (eventsList == null) {
                return;
            }

            if (eventsList.size() <= 0) {
                return;
            }
            sink.sendEvent(key, toJson(eventsList));
        } catch (Exception e) {
            ErrorLogger.logError(decodeString(false, "", new int[]{}).intern(),
                decodeString(true, "", new int[]{}).intern() + eventsList,
                e, true);
        }
    }

    /**
     * A null or empty list yields a JSONObject with no keys; otherwise the items keep list order,
     * and if put fails the object is returned without the array.
     */
    private static JSONObject toJson(final List<String> eventsList) throws UnsupportedEncodingException {
        JSONObject dto = new JSONObject();

        if (eventsList == null || eventsList.size() == 0) {
            return dto;
        }

        JSONArray arr = new JSONArray();
        for (String item : eventsList) {
            arr.put(item);
        }

        try {
            dto.put(decodeString(false, "", new int[]{}).intern(), arr);
        } catch (JSONException e) {
            LogUtils.ExtLogError(decodeString(false, "", new int[]{}).intern(),
                    decodeString(false, "", new int[]{}).intern() + e.getLocalizedMessage());
        }
        return dto;
    }

    /**
     * Character table that every decodeString call copies its slice from.
     */
    private static char[] KEY_C = new char[]{};

    // Rebuilds an obfuscated string from a slice of the shared character table.
    private static String decodeString(boolean swap, String data,
                                       int[] keyIndices) throws java.io.UnsupportedEncodingException {
        // keyIndices holds, in order, the offset into KEY_C, the length, a mode that is also the
        // amount subtracted per character, and a left-rotation count; bytes must be at least that
        // length.
        byte[] bytes = (data != null) ? data.getBytes("") : null;
        int posOff = keyIndices[0];
        int strLen = keyIndices[1];
        int nOpMode = keyIndices[2];
        int nShiftR = keyIndices[3];
        char[] chars = KEY_C;
        char[] buf = new char[strLen];
        System.arraycopy(chars, posOff, buf, 0, strLen);
        if (bytes != null) {
            char prev = '\0';
            for (int i = 0; i < strLen; i++) {
                // Each character becomes twice itself, plus the byte's bit, minus the previous
                // result: buf {3,5} with bits {1,0} gives 7, then 10-7=3.
                buf[i] = (char) ((bytes[i] == 1) ? ((buf[i] << 1) + 1 - prev) : ((buf[i] << 1) - prev));
                prev = buf[i];
            }
        }
        // Rotates left by nShiftR, so "abcde" with shift 2 becomes "cdeab".
        if (nShiftR > 0) {
            char[] temp = new char[strLen];
            int tPos = strLen - nShiftR;
            System.arraycopy(buf, 0, temp, 0, strLen);
            System.arraycopy(temp, 0, buf, tPos, nShiftR);
            System.arraycopy(temp, nShiftR, buf, 0, tPos);
        }
        if (swap) {
            char[] temp = new char[strLen];
            for (int i = 0; i < strLen; i++) {
                temp[i] = buf[strLen - i - 1];
            }
            buf = temp;
        }
        // Subtraction runs after rotation and reversal, so reordering these steps changes the
        // result.
        if (nOpMode > 0) {
            for (int i = 0; i < strLen; i++) {
                buf[i] -= keyIndices[2];
            }
        }
        return new String(buf);
    }
}
