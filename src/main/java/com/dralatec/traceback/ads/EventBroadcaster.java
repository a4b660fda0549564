/*
 * Delivers named events through a broadcast manager, sending the JSON data as a string extra and
 * passing other argument objects by reference through a static in-process table. sendEvent stores
 * each argument under a random id and puts the ids in numbered extras; the receiver built in
 * registerEvent reads those extras from index 0 until one is missing, looks each id up and hands
 * the data and arguments to the LocalEvent. The number of receivers registered for an event,
 * captured when an argument is stored, decides how many receivers must read an id before its entry
 * is removed. The three static maps are only read or changed while holding the class lock.
 */
package com.dralatec.traceback.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes local events and their arguments through broadcasts.
 */
public class EventBroadcaster {

    /**
     * Argument objects keyed by id; an entry stays until the last expected receiver has read it.
     */
    private static Map<String, Object> pendingArguments = new HashMap<>();
    /**
     * Receivers registered per event name; registerEvent increments it and unregisterEvent leaves
     * it unchanged.
     */
    private static Map<String, Integer> listenerCounts = new HashMap<>();
    /**
     * Reads still expected per event name, separator and argument id.
     */
    private static Map<String, Integer> keyCounts = new HashMap<>();

    public static void sendEvent(Context context, String eventName, JSONObject data, Object... arguments) {
        // data must not be null, because toString is called on it directly.
        Intent i = new Intent(eventName).putExtra(StringConstants.decodedString06, data.toString());
        if (arguments != null) {
            // Ids go under the prefix plus 0, 1, 2 and so on with no gaps, because the receiver
            // stops at the first missing index; a null argument still gets an id.
            for (int j = 0; j < arguments.length; j++) {
                i.putExtra(StringConstants.decodedString18 + j, storeArgument(arguments[j], eventName));
            }
        }
        // Sent only after every argument is stored, so receivers can find each id.
        BroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Stores an argument for an event and returns an "argument id" that can be used to
     * request that argument from the event.
     */
    private static synchronized String storeArgument(Object argument, String eventName) {
        // A random UUID keeps entries from concurrent sends with the same event name apart.
        String id = UUID.randomUUID().toString();
        pendingArguments.put(id, argument);
        // Snapshots the current receiver count; with no receiver registered the stored value is
        // null, which makes the first reader remove the entry.
        keyCounts.put(eventName + decodeString("").intern() + id, listenerCounts.get(eventName));
        return id;
    }

    /**
     * Retrieves an argument from storage, given its id.
     */
    private static synchronized Object takeArgument(String argumentId) {
        // Returns null for a null or unknown id and leaves the entry in place; the receiver does
        // the removal.
        return argumentId != null ? pendingArguments.get(argumentId) : null;
    }

    public static void registerEvent(Context context, String eventName, final LocalEvent event) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            // Multiplied by the character index and XORed into each character in decode.
            private static long decodeKey = -5064030314710071875L;
            private static char[] encodedChars = {};

            @Override
            public final void onReceive(Context context, Intent intent) {
                // Joins event name and argument id in keyCounts keys, and also splits the event
                // name when logging a listener failure.
                final String separator = decode(1, '\0', 84).intern();
                String TAG = decode(32, '\0', 0).intern();
                LogUtils.LogDebug(TAG, decode(15, '\ude7d', 32).intern() + intent.getAction() + decode(13, '\0', 47).intern() + intent.getExtras());
                // Stays an empty object when the data extra is missing or does not parse.
                JSONObject data = new JSONObject();
                int i = 0;
                List<String> argumentIds = new ArrayList<>();
                List<Object> arguments = new ArrayList<>();
                try {
                    String dataStr = intent.getStringExtra(StringConstants.decodedString06);
                    if (dataStr != null) {
                        data = new JSONObject(dataStr);
                    }
                    while (true) {
                        String argId = intent.getStringExtra(StringConstants.decodedString18 + i);
                        if (argId == null) {
                            break;
                        }
                        argumentIds.add(argId);
                        Object value = takeArgument(argId);
                        arguments.add(value);
                        LogUtils.LogDebug(TAG, decode(13, '\u01f6', 60).intern() + value + decode(11, '\0', 73).intern() + argId);
                        ++i;
                    }
                    // Taken on the class lock, the same lock storeArgument uses, so count updates
                    // and removals cannot interleave with a store.
                    synchronized (EventBroadcaster.class) {
                        for (String argId : argumentIds) {
                            Integer count = keyCounts.get(intent.getAction() + separator + argId);
                            // Example: with two receivers the stored count is 2; the first
                            // receiver writes 1, the second sees 1 and removes both entries.
                            if (count == null || count == 1) {
                                pendingArguments.remove(argId);
                                keyCounts.remove(eventName + separator + argId);
                            } else {
                                keyCounts.put(eventName + separator + argId, count - 1);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(TAG, decode(39, '\u6e28', 85).intern() + eventName);
                    LogUtils.LogError(TAG, decode(8, '\0', 124).intern() + e.getLocalizedMessage());
                }

                // Runs even after a JSON error, with whatever data and arguments were gathered up
                // to that point.
                try {
                    event.onEvent(data, arguments.toArray());
                } catch (Throwable th) {
                    try {
                        String friendlyEventName = eventName;
                        if (friendlyEventName.contains(separator)) {
                            // Keeps the text after the first separator; for "a" + separator + "b"
                            // the friendly name is "b".
                            friendlyEventName = friendlyEventName.substring(friendlyEventName.indexOf(separator) + 1);
                        }
                        ErrorLogger.logMessage(TAG,
                                decode(21, '\uea37', 132).intern() + eventName,
                                decode(6, '\u23de', 153).intern() + friendlyEventName + decode(1, '\0', 159).intern(),
                                th);
                        LogUtils.LogError(TAG, decode(21, '\uea37', 132).intern() + friendlyEventName);
                        LogUtils.LogError(TAG, decode(8, '\ueee3', 160).intern(), th);
                    } catch (Exception e) {
                    }
                }
            }

            // Decodes a string of the given length stored in encodedChars at the given offset.
            private static String decode(int length, char mask, int offset) {
                // Each output character is the stored character XOR (index × decodeKey, cut to a
                // char) XOR mask.
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    result[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ mask);
                }
                return new String(result);
            }
        };
        // The event keeps its receiver so unregisterEvent can later look it up.
        event.setBroadcastReceiver(receiver);
        BroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(eventName));
        synchronized (EventBroadcaster.class) {
            Integer listenerCount = listenerCounts.get(eventName);
            if (listenerCount == null) {
                listenerCount = 0;
            }
            // Counted after registration, so arguments stored from now on expect this receiver to
            // read them.
            listenerCounts.put(eventName, listenerCount + 1);
        }
    }

    public static void unregisterEvent(Context context, LocalEvent event) {
        BroadcastManager.getInstance(context).unregisterReceiver(event.getBroadcastReceiver());
    }

    /**
     * Used both to shuffle the characters and as the per-index XOR factor in decodeString.
     */
    private static long seed = 3452444710134086566L;

    private static String decodeString(String encodedString) {
        char[] charArray = encodedString != null ? encodedString.toCharArray() : null;
        char[] decodedNoOffset = CharShuffler.shuffleChars(seed, charArray);
        int init = 4;
        // From index 4 on, each character is XORed with one of the first four characters (i % 4)
        // and with (i − 4) × seed.
        for(int i = init; i < decodedNoOffset.length; i++) {
            decodedNoOffset[i] = (char) (decodedNoOffset[i] ^ decodedNoOffset[i % 4] ^ ((i - init) * seed));
        }
        // The first four characters only act as keys and are left out of the result.
        return new String(decodedNoOffset, init, decodedNoOffset.length - init);
    }

}
