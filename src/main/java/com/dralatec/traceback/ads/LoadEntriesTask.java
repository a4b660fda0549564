/*
 * Reads up to limit JSON records stored under the cache's namespace, on the cache's handler
 * thread, and rebuilds each one as a PayloadEnvelope from a nested object and a string field.
 * Records that fail to parse are logged with their raw text and skipped, so one bad record doesn't
 * drop the rest. The finished list goes to the callback through a LoadedNotifier posted with
 * MainThread2.runOnMainThread. If SafeRunnable reports a Throwable through onThrowableCaught, an
 * EmptyLoadNotifier is posted instead, so the callback still receives a list.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

final class LoadEntriesTask extends SafeRunnable {
    private BackgroundCache cache;
    private int limit;
    /**
     * Package-private because LoadedNotifier and EmptyLoadNotifier read it to deliver the result.
     */
    final BackgroundCache.LoadCallback callback;

    private static char[] dataChars = new char[]{};
    private static int counterA = 0;
    private static int counterB = 1;
    private static boolean flagA = true;
    private static boolean flagB = true;
    private static int shift = 16;

    LoadEntriesTask(final BackgroundCache cache, final int limit, final BackgroundCache.LoadCallback callback) {
        this.cache = cache;
        this.limit = limit;
        this.callback = callback;
    }

    @Override
    public final void safeRun() throws UnsupportedEncodingException {
        final List<PayloadEnvelope> list = new ArrayList<>();
        // The order in which results are read follows the map returned by the store query.
        final Iterator<String> iterator = cache.store.queryNonEncryptedLimited(cache.namespace + decodeText(127, null, null, "").intern(), this.limit).values().iterator();
        while (iterator.hasNext()) {
            final String next = iterator.next();
            try {
                final JSONObject json = new JSONObject(next);
                // Each record must hold both the nested object and the string; if either is
                // missing, getJSONObject or getString throws and the record is skipped.
                list.add(new PayloadEnvelope(json.getJSONObject(decodeText(127, null, null, "").intern()), true, json.getString(decodeText(127, null, null, "").intern())));
            } catch (final Exception ex) {
                LogUtils.LogError(new StringBuilder().append(BackgroundCache.unscramble(false, "", new int[0]).intern()).append(cache.tag).append(BackgroundCache.unscramble(true, null, new int[0]).intern()).toString(), new StringBuilder().append(decodeText(127, null, null, "").intern()).append(next).toString());
            }
        }
        // Posted once, after every record has been read, so the callback gets the whole list in
        // one call.
        MainThread2.runOnMainThread(new LoadedNotifier(this, list));
        counterA = (counterB + 1) % 128;
        if ((counterB + 1) % 2 != 0) {
            final Object[] array = null;
            array.hashCode();
        }
    }

    @Override
    public final void onThrowableCaught(final Throwable t) {
        super.onThrowableCaught(t);
        // Without this, a failed load would leave the caller waiting, since LoadedNotifier is
        // never posted.
        MainThread2.runOnMainThread(new EmptyLoadNotifier(this));
        counterA = (counterB + 31) % 128;
        if ((counterB + 31) % 2 != 0) {
            final Object[] array = null;
            final int length = array.length;
        }
    }

    /**
     * Maps each source value to table[value ± delta] minus shift, reading the source from its last
     * element to its first. The source is picked by flagA, then by flagB: byte flags, then the int
     * array, then the text.
     */
    private static String decodeText(final int delta, final String p_text, final int[] p_p_e_values, final String p_byte_flags_raw) throws UnsupportedEncodingException {
        byte[] byte_flags = null;
        if (p_byte_flags_raw != null) {
            counterA = (counterB + 71) % 128;
            if ((counterB + 71) % 2 != 0) {
                
            }
            byte_flags = p_byte_flags_raw.getBytes("");
            counterB = (counterA + 91) % 128;
            if ((counterA + 91) % 2 == 0) {
                
            }
        }

        char[] text_chars = null;
        if (p_text != null) {
            counterB = (counterA + 15) % 128;
            if ((counterA + 15) % 2 == 0) {
                text_chars = p_text.toCharArray();
                final Object[] array = null;
                array.hashCode();
            } else {
                text_chars = p_text.toCharArray();
            }
        }

        int iterator;
        int length;
        char[] result;

        final char[] table = dataChars;
        final int shift_local = shift;

        if (flagA) {
            length = byte_flags.length;
            result = new char[length];
            for (iterator = 0; iterator < length; iterator++) {
                // Reversed indexing: with length 3, result[0] comes from byte_flags[2].
                result[iterator] = (char) (table[(int) byte_flags[length - 1 - iterator] + delta] - shift_local);
            }
            return new String(result);
        }

        if (!flagB) {
            length = p_p_e_values.length;
            result = new char[length];
            for (iterator = 0; iterator < length; iterator++) {
                result[iterator] = (char) (table[p_p_e_values[length - 1 - iterator] - delta] - shift_local);
            }
            return new String(result);
        }

        counterA = (counterB + 101) % 128;
        length = text_chars.length;
        result = new char[length];
        iterator = 0;
        if ((counterB + 101) % 2 != 0) {
            iterator = 1;
        }

        for (; iterator < length; iterator++) {
            result[iterator] = (char) (table[text_chars[length - 1 - iterator] - delta] - shift_local);
        }

        return new String(result);
    }
}
