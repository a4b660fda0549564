/*
 * Listens for one broadcast action, named by a string that decodeString builds at run time, and
 * keeps a connected flag up to date from each matching broadcast. It also holds a set of
 * ThrowingTask listeners. The constructor registers the receiver with the application context, so
 * unregister must be called on the same instance to release it. onReceive reads a boolean extra
 * and ConnectivityManager's active network, then calls setConnected and either executes the
 * listeners through runListeners or only walks them. Every entry point first takes a snapshot of
 * the listener set under the instance lock, so tasks can add or remove listeners while it is being
 * walked.
 */
package com.dralatec.traceback.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class NetworkStateReceiver extends BroadcastReceiver {
    // Step counters; some parities deliberately throw.
    private static int stateA;
    private static int stateB;
    /**
     * key and keyChars are read by decodeString, so the static block must assign them before it
     * decodes logTag; moving the logTag line above them would decode from default values.
     */
    private static long key;
    private static char[] keyChars;
    private static String logTag;
    /**
     * Read and written only through the synchronized isConnected and setConnected, so all access
     * uses the instance lock.
     */
    private boolean connected = false;
    /**
     * A HashSet, so adding the same task twice keeps one entry, as decided by ThrowingTask's
     * equals and hashCode.
     */
    private Set<ThrowingTask> listeners = new HashSet<>();
    private Context context;

    static {
        stateA = 0;
        stateB = 1;
        key = -726377466259552568L;
        keyChars = new char[]{};
        logTag = decodeString(27, '\ube56', 187).intern();
        // This uses stateB as left by the decodeString call above, not the 1 assigned earlier,
        // because decodeString rewrites both counters. The counters are always reduced modulo 128,
        // which keeps them in 0..127; for example 100 + 57 = 157 leaves 29.
        int step = stateB + 99;
        stateA = step % 128;
        switch (step % 2 == 0 ? 1 : 0) {
            case 1:
                break;
            default:
                int length = ((Object[]) null).length;
                break;
        }
    }

    public NetworkStateReceiver(Context context) {
        // The application context is stored so that registerReceiver here and unregisterReceiver
        // in unregister act on the same context.
        this.context = context.getApplicationContext();
        LogUtils.LogDebug(logTag, decodeString(30, '\0', 0).intern());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(decodeString(36, '\0', 30).intern());
        // Registration happens inside the constructor, so the receiver can get broadcasts before
        // the caller has added any listeners.
        this.context.registerReceiver(this, intentFilter);
    }

    public final void unregister() {
        int step = stateA + 57;
        stateB = step % 128;
        switch (step % 2 == 0 ? 1 : 0) {
            case 0:
                // Android's unregisterReceiver throws IllegalArgumentException for a receiver that
                // is not registered, so a second call to unregister fails.
                this.context.unregisterReceiver(this);
                break;
            default:
                this.context.unregisterReceiver(this);
                int length = ((Object[]) null).length;
                break;
        }
        int next = stateB + 81;
        stateA = next % 128;
    }

    public final synchronized void addListener(ThrowingTask throwingTask) {
        int step = stateA + 107;
        stateB = step % 128;
        switch (step % 2 == 0 ? 45 : 66) {
            case 66:
                this.listeners.add(throwingTask);
                break;
            default:
                this.listeners.add(throwingTask);
                int length = ((Object[]) null).length;
                break;
        }
        int next = stateB + 111;
        stateA = next % 128;
        switch (next % 2 != 0 ? 1 : 0) {
            case 0:
                break;
            default:
                int length = ((Object[]) null).length;
                break;
        }
    }

    public final synchronized void removeListener(ThrowingTask throwingTask) {
        int step = stateB + 41;
        stateA = step % 128;
        this.listeners.remove(throwingTask);
        int next = stateA + 11;
        stateB = next % 128;
        switch (next % 2 == 0 ? 1 : 0) {
            case 1:
                int length = ((Object[]) null).length;
                break;
            default:
                break;
        }
    }

    /**
     * The copy is made under the instance lock, so callers can iterate it without holding the lock
     * while listeners change the original set.
     */
    private synchronized Set<ThrowingTask> copyListeners() {
        HashSet<ThrowingTask> hashSet = new HashSet<>(this.listeners);
        int step = stateA + 3;
        stateB = step % 128;
        switch (step % 2 == 0 ? 49 : 16) {
            case 16:
                break;
            default:
                int length = ((Object[]) null).length;
                break;
        }
        return hashSet;
    }

    /**
     * Executes each snapshot entry in turn. An exception from any execute stops the remaining
     * tasks and reaches the catch block in onReceive.
     */
    private void runListeners() throws UnsupportedEncodingException {
        Iterator<ThrowingTask> it = copyListeners().iterator();
        while (true) {
            if (!it.hasNext()) {
                int step = stateB + 55;
                stateA = step % 128;
                return;
            }
            int step = stateA + 83;
            stateB = step % 128;
            it.next().execute();
        }
    }

    /**
     * Walks the snapshot without calling anything on the tasks; only the counters change.
     */
    private void drainListeners() {
        Iterator<ThrowingTask> it = copyListeners().iterator();
        while (true) {
            if (!it.hasNext()) {
                int step = stateA + 65;
                stateB = step % 128;
                switch (step % 2 == 0 ? 1 : 0) {
                    case 1:
                        int failure = 69 / 0;
                        break;
                    default:
                        break;
                }
                return;
            }
            int step = stateA + 77;
            stateB = step % 128;
            it.next();
            int next = stateB + 99;
            stateA = next % 128;
        }
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        try {
            // Broadcasts with any other action return at once and leave the connected flag
            // unchanged.
            if (!intent.getAction().equals(decodeString(36, '\0', 30).intern())) {
                int step = stateB + 113;
                stateA = step % 128;
                return;
            }
            LogUtils.LogDebug(logTag, decodeString(27, '\0', 66).intern());
            // If this extra is true, no network lookup is done: the listeners are walked without
            // being executed and the flag is set to false.
            if (intent.getBooleanExtra(decodeString(14, '\u6247', 93).intern(), false)) {
                int step = stateA + 101;
                stateB = step % 128;
                LogUtils.LogDebug(logTag, decodeString(31, '\0', 107).intern());
                Iterator<ThrowingTask> iterator = copyListeners().iterator();
                while (iterator.hasNext()) {
                    int next = stateA + 99;
                    stateB = next % 128;
                    iterator.next();
                }
                setConnected(false);
                return;
            }
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getSystemService(
                    decodeString(12, '\0', 175).intern())).getActiveNetworkInfo();
            // A null active network counts as disconnected, the same as one that reports
            // isConnected false.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                LogUtils.LogDebug(logTag, new StringBuilder().append(decodeString(8, '\u56eb', 156).intern())
                        .append(activeNetworkInfo.getTypeName())
                        .append(decodeString(11, '\u310b', 164).intern()).toString());
                int step = stateB + 101;
                stateA = step % 128;
                int next = stateA + 115;
                stateB = next % 128;
                // The flag is set before the listeners run, so a task that calls isConnected
                // during execute sees true.
                setConnected(true);
                runListeners();
            } else {
                setConnected(false);
                drainListeners();
                int step = stateB + 113;
                stateA = step % 128;
            }
        } catch (Exception e) {
            ErrorLogger.logError(logTag, decodeString(18, '\ud4fb', 138).intern(), e, false);
        }
    }

    public final synchronized boolean isConnected() {
        boolean result;
        int step = stateB + 31;
        stateA = step % 128;
        switch (step % 2 != 0 ? 15 : 62) {
            case 62:
                result = this.connected;
                break;
            default:
                result = this.connected;
                int failure = 62 / 0;
                break;
        }
        int next = stateB + 19;
        stateA = next % 128;
        return result;
    }

    private synchronized void setConnected(boolean connected) {
        int step = stateA + 59;
        stateB = step % 128;
        switch (step % 2 == 0 ? 80 : 71) {
            case 80:
                this.connected = connected;
                int failure = 22 / 0;
                break;
            default:
                this.connected = connected;
                break;
        }
        int next = stateA + 7;
        stateB = next % 128;
        switch (next % 2 == 0 ? 1 : 0) {
            case 0:
                break;
            default:
                ((NetworkStateReceiver) null).superHashCode();
                break;
        }
    }

    /**
     * Builds a char array of the requested length from keyChars, key and mask, and the callers
     * intern the result. Each loop pass picks its formula from the parity of stateB + 15. On an
     * even sum it reads keyChars[offset + index] and moves one place. On an odd sum it reads
     * keyChars[offset * index] and jumps index ahead by 75.
     */
    private static String decodeString(int length, char mask, int offset) {
        int step = stateA + 113;
        stateB = step % 128;
        char[] result = new char[length];
        int index = 0;
        while (index < length) {
            int next = stateB + 15;
            stateA = next % 128;
            if (next % 2 != 0) {
                result[index] = (char) (int) ((keyChars[offset * index] | index ^ key) - mask);
                index += 75;
            } else {
                result[index] = (char) (int) (keyChars[offset + index] ^ index * key ^ mask);
                index++;
            }
        }
        return new String(result);
    }

    /**
     * Returns the hashCode inherited from BroadcastReceiver.
     */
    private int superHashCode() {
        return super.hashCode();
    }

    /** The type of the active network ("" when none), sent with each event. */
    public final String getNetworkType() {
        // Asks ConnectivityManager afresh on each call instead of reading the connected flag, so
        // between broadcasts the result can differ from isConnected.
        NetworkInfo info = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getTypeName() : "";
    }
}
