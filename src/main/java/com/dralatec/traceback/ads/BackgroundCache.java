/*
 * Keeps payload envelopes as JSON text in a KeevaStore, under keys that start with the namespace,
 * and does the store work on its own HandlerThread. saveEntry and removeEntry post runnables to
 * one handler, and loadEntries posts a LoadEntriesTask to it. Since that handler has a single
 * looper, these posted jobs run one at a time, in the order they were posted, so a removal queued
 * after a save sees the saved entry. count() is the exception: it queries the store on the
 * caller's thread. Results reach callers through MainThread2.runOnMainThread.
 */
package com.dralatec.traceback.ads;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackgroundCache {

    private static char[] keyChars = new char[]{};
    /**
     * Bound to the looper of the thread started in the constructor; every posted save, remove and
     * load runs there.
     */
    private Handler handler;
    KeevaStore store;

    /**
     * Placed between two fixed pieces of text to build the log tag used by this class and by
     * LoadEntriesTask.
     */
    String tag = "";

    /**
     * Prefix of every key this cache writes, removes or queries, so two caches with different
     * namespaces on one store don't see each other's entries.
     */
    String namespace = "";

    private boolean loaded = false;
    /**
     * Set to 10000 by the constructor and read only by the write limit in saveEntry.
     */
    private int maxEntries = 0;
    static int sequenceA = 0;
    static int sequenceB = 1;


    /**
     * The trailing byte argument is ignored by the private constructor.
     */
    public BackgroundCache(final String p_tag, final String p_namespace, final KeevaStore p_store) throws UnsupportedEncodingException {
        this(p_tag, p_namespace, p_store, (byte) 0);
    }

    private BackgroundCache(final String p_tag, final String p_namespace, final KeevaStore p_store, final byte p_unused) throws UnsupportedEncodingException {
        this.namespace = p_namespace;
        this.maxEntries = 10000;
        this.tag = p_tag;
        this.store = p_store;

        final HandlerThread handlerThread = new HandlerThread(unscramble(true, "", new int[0]).intern());
        // The thread must be started before getLooper is called, or there is no looper to hand to
        // the Handler.
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Only wraps the JSON in a PayloadEnvelope; unlike the load path, it reads no nested object or
     * extra field.
     */
    public static PayloadEnvelope parseEntry(final JSONObject p_json) {
        final PayloadEnvelope event = new PayloadEnvelope(p_json);
        sequenceA = (sequenceB + 71) % 128;
        if ((sequenceB + 71) % 2 != 0) {

        }
        return event;
    }

    /**
     * Returns at once; the entries arrive later through the callback, with at most p_limit records
     * requested from the store.
     */
    public final void loadEntries(final int p_limit, final LoadCallback p_callback) {
        this.handler.post(new LoadEntriesTask(this, p_limit, p_callback));
        sequenceB = (sequenceA + 31) % 128;
        if ((sequenceA + 31) % 2 == 0) {

        }
    }

    /**
     * Runs synchronously, so it can report a count that does not yet include saves still waiting
     * on the handler.
     */
    public final int count() throws UnsupportedEncodingException {
        final int count = this.store.countNonEncrypted(new StringBuilder().append(this.namespace).append(unscramble(true, "", new int[0]).intern()).toString());
        sequenceA = (sequenceB + 13) % 128;
        if ((sequenceB + 13) % 2 != 0) {

        }
        return count;
    }

    /**
     * The callback runs only after the entry is written or after the write limit refuses it; an
     * empty key or a serialization error returns before it is posted.
     */
    public final void saveEntry(final PayloadEnvelope entry, final Runnable callback) {
        final BackgroundCache cache = this;
        this.handler.post(new SafeRunnable() {
            private static int sequenceA = 0;
            private static int sequenceB = 1;
            private static int charOffset = 55;

            @Override
            public final void safeRun() throws UnsupportedEncodingException {
                // Uses <= rather than <, so with maxEntries 10000 a store that already holds 10000
                // entries still accepts one more, reaching 10001.
                if (cache.store.countNonEncrypted(cache.namespace + decodeText(97, 1, true, "", 1).intern()) <= cache.maxEntries) {
                    sequenceA = (sequenceB + 71) % 128;
                    if ((sequenceB + 71) % 2 != 0) {

                    }
                    final String key = cache.namespace + entry.getId();
                    // This can only be empty when both the namespace and the id text are empty.
                    if (TextUtils.isEmpty(key)) {
                        sequenceA = (sequenceB + 9) % 128;
                        if ((sequenceB + 9) % 2 != 0) {
                            LogUtils.LogError(new StringBuilder().append(unscramble(false, "", new int[0]).intern()).append(cache.tag).append(unscramble(true, null, new int[0]).intern()).toString(), decodeText(13551, 8, true, "", 28).intern());
                            return;
                        }
                        LogUtils.LogError(new StringBuilder().append(unscramble(false, "", new int[0]).intern()).append(cache.tag).append(unscramble(true, null, new int[0]).intern()).toString(), decodeText(144, 42, true, "", 45).intern());
                        return;
                    }
                    final String json;
                    try {
                        json = entry.toJson().toString();
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    LogUtils.LogDebug(new StringBuilder().append(unscramble(false, "", new int[0]).intern()).append(cache.tag).append(unscramble(true, null, new int[0]).intern()).toString(), decodeText(148, 9, true, "", 15).intern(), json);
                    cache.store.putNonEncrypted(key, json);
                }
                // Also reached when the limit blocks the write, so the callback does not tell the
                // caller whether the entry was kept.
                MainThread2.runOnMainThread(callback);
            }

            // Adds the first value to each char and subtracts charOffset, rotates the chars left
            // by the second value, and reverses them if asked. For example, rotating "abcde" by 2
            // gives "cdeab".
            private static String decodeText(int p_p_e_values_0, int p_p_e_values_1, boolean p_reverse, String p_text, int p_length) {
                char[] textChars = null;
                if (p_text != null) {
                    textChars = p_text.toCharArray();
                    sequenceA = (sequenceB + 123) % 128;
                    if ((sequenceB + 123) % 2 != 0) {

                    }
                }
                final char[] shifted = new char[p_length];
                for (int i = 0; i < p_length; ++i) {
                    shifted[i] = (char) (textChars[i] + p_p_e_values_0);
                    shifted[i] -= charOffset;
                }
                if (p_p_e_values_1 > 0) {
                    final char[] copy = new char[p_length];
                    System.arraycopy(shifted, 0, copy, 0, p_length);
                    // Together with the next copy, this moves the first p_p_e_values_1 chars to
                    // the end.
                    System.arraycopy(copy, 0, shifted, p_length - p_p_e_values_1, p_p_e_values_1);
                    System.arraycopy(copy, p_p_e_values_1, shifted, 0, p_length - p_p_e_values_1);
                }
                final char[] result;
                if (p_reverse) {
                    result = new char[p_length];
                    sequenceB = (sequenceA + 63) % 128;
                    if ((sequenceA + 63) % 2 == 0) {

                    }
                    int index = 0;
                    while (index < p_length) {
                        sequenceA = (sequenceB + 95) % 128;
                        if ((sequenceB + 95) % 2 != 0) {
                            result[index] = shifted[p_length - index + 0];
                            index += 124;
                        } else {
                            result[index] = shifted[p_length - index - 1];
                            index++;
                        }
                    }
                } else {
                    result = shifted;
                }
                return new String(result);
            }
        });
        sequenceA = (sequenceB + 103) % 128;
        if ((sequenceB + 103) % 2 != 0) {
            final BackgroundCache backgroundCache = null;
            backgroundCache.hashCode();
        }
    }

    /**
     * Nothing is reported back; the key is built the same way as in saveEntry so the same entry is
     * hit.
     */
    public final void removeEntry(final PayloadEnvelope entry) {
        final BackgroundCache cache = this;
        this.handler.post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                cache.store.removeNonEncrypted(cache.namespace + entry.getId());
            }
        });
        sequenceA = (sequenceB + 53) % 128;
        if ((sequenceB + 53) % 2 != 0) {

        }
    }

    /**
     * Reads four values, in order start, length, delta and rotation, copies length chars from
     * keyChars at start, and then changes them step by step.
     */
    static String unscramble(final boolean p_reverse, final String p_text, final int[] p_p_e_values) throws UnsupportedEncodingException {
        sequenceA = (sequenceB + 55) % 128;
        if ((sequenceB + 55) % 2 != 0) {

        }
        byte[] bytes = null;
        if (p_text != null) {
            bytes = p_text.getBytes("");
        }
        final int start = p_p_e_values[0];
        final int length = p_p_e_values[1];
        final int delta = p_p_e_values[2];
        final int rotation = p_p_e_values[3];
        final char[] keyChars = BackgroundCache.keyChars;
        final char[] chars = new char[length];
        System.arraycopy(keyChars, start, chars, 0, length);
        char[] decoded;
        if (bytes != null) {
            decoded = new char[length];
            char previous = '\0';
            // Each output is twice the input char plus its flag minus the previous output. For
            // example, inputs 3 and 4 with flags 1 and 0 give 7, then 8 - 7 = 1.
            for (int i = 0; i < length; i++) {
                // Only a byte equal to 1 adds one; any other value counts as zero.
                if (bytes[i] == 1) {
                    decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                } else {
                    decoded[i] = (char) ((chars[i] << 1) - previous);
                }
                previous = decoded[i];
            }
        } else {
            decoded = chars;
        }
        // Same left rotation as decodeText: the first rotation chars move to the end.
        if (rotation > 0) {
            final char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
        }
        char[] result;
        if (p_reverse) {
            sequenceB = (sequenceA + 13) % 128;
            if ((sequenceA + 13) % 2 == 0) {

            }
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = decoded[length - i - 1];
            }
        } else {
            result = decoded;
        }
        // The delta is subtracted after reversal, so every char is lowered by the same amount
        // whatever its position.
        if (delta > 0) {
            sequenceA = (sequenceB + 5) % 128;
            for (int i = 0; i < length; i++) {
                result[i] -= p_p_e_values[2];
            }
        }
        final String s = new String(result);
        sequenceB = (sequenceA + 51) % 128;
        if ((sequenceA + 51) % 2 == 0) {
            final BackgroundCache backgroundCache = null;
            backgroundCache.hashCode();
        }
        return s;
    }

    /**
     * Given a list of parsed entries, or an empty list when loading failed; it is invoked by
     * LoadedNotifier or EmptyLoadNotifier.
     */
    public interface LoadCallback {
        void onLoaded(final List<PayloadEnvelope> entries);
    }
}
