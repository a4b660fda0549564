/*
 * A lazily created singleton keeps receivers and their filters in two parallel lists, guarded by
 * the instance lock. sendBroadcast picks the matching receivers under the lock, then posts one
 * Runnable to the main looper that hands the intent to each in turn, so delivery runs later and
 * outside the lock. Separately, register() attaches a battery receiver to the system context,
 * once.
 */
package com.dralatec.traceback.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** The SDK's in-process broadcasts: receivers registered here get the intents sent here, on the main thread. */
public final class BroadcastManager {
    private static BroadcastManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();
    private TracebackCore$1 batteryReceiver;

    private BroadcastManager(Context context) {
        // Holding the application context avoids keeping a caller's Activity; the contexts passed
        // to later getInstance calls are ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized BroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastManager(context);
        }
        return instance;
    }

    /** Starts listening to the system's battery broadcasts (the sticky one arrives at once). */
    public synchronized void register() {
        // The null check means repeated calls register the battery receiver only once.
        if (batteryReceiver == null) {
            batteryReceiver = new TracebackCore$1(TracebackCore.getInstance());
            context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    /**
     * Index i in receivers matches index i in filters, so both lists change together under the
     * lock; a receiver added twice has two entries.
     */
    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        // indexOf finds only the first entry, so a receiver added twice needs two calls to drop
        // both.
        int index = receivers.indexOf(receiver);
        if (index >= 0) {
            receivers.remove(index);
            filters.remove(index);
        }
    }

    public void sendBroadcast(final Intent intent) {
        // Copying the matches under the lock lets receivers be added or removed while this
        // delivery waits on the main thread.
        final List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < receivers.size(); i++) {
                // Only the intent's action is compared against the filter.
                if (filters.get(i).matchAction(intent.getAction())) {
                    targets.add(receivers.get(i));
                }
            }
        }
        // A Runnable is posted even when no receiver matched, and even a caller already on the
        // main thread waits for it; receivers run in the order they were registered.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    receiver.onReceive(context, intent);
                }
            }
        });
    }
}
