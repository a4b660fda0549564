/*
 * Collects analytics events, keeps them in a persistent queue and uploads them in batches on a
 * dedicated handler thread. sendEvent drops events the policy blocks and hands the rest to
 * EventBuilder, whose callback stores them; scheduleDispatch posts a DispatchRunnable that calls
 * dispatchEvents, which loads up to one batch of stored records and posts them. Two flags under
 * the instance lock gate uploads: sendingEnabled, which only resume sets, and uploading, which
 * stays true from loading a batch until a result callback clears it. Going to the background, a
 * network receiver callback, a crash and each stored event all reschedule a dispatch.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportSink {

    //region Obfuscation
    private static long decodeKey = -3149652559782964012L;
    private static char[] keyChars = {};
    //endregion

    private final static String TAG = decodeText(16, 105, '\0').intern();


    /**
     * Guarded by the instance lock: addListener adds under it and OnEventCallback copies the list
     * under it before notifying.
     */
    List<EventListener> listeners;
    /**
     * Also guarded by the instance lock; SendResponseHandler walks it under that lock to post each
     * callback on a 403 response.
     */
    List<CompletionCallback> failedListeners;

    /**
     * The handler installed before this constructor replaced it; the replacement calls it last, so
     * the earlier crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * True while a batch is loading or in flight; dispatchEvents skips when it is set, so only one
     * batch uploads at a time.
     */
    private boolean uploading;

    /**
     * Starts false, so passes run before resume return at once; stop clears it again.
     */
    private boolean sendingEnabled;
    /**
     * Set on going to the background or for a non-foreground start; a foreground return sends a
     * stats event only when it is set.
     */
    private boolean inBackground;
    /**
     * Handler on the dedicated HandlerThread; every dispatch pass runs there.
     */
    private Handler handler;

    private Context appContext;
    private InstalledPackages installedPackages;
    private NetworkConfig policy;

    BackgroundCache eventQueue;
    private EventBuilder uploader;

    EntryStore connectivity;

    StringTable strings;

    private ThrowingTask retryListener;


    public ReportSink(Context context, EncryptedValueHolder encryptedValueHolder, StringTable strings, boolean inForeground) throws UnsupportedEncodingException {
        listeners = new ArrayList<>();
        failedListeners = new ArrayList<>();

        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Captured for the anonymous classes below, whose own this is not the sink.
        ReportSink sink = this;


        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            private static final char KEY_0 = '\u4637';
            private static final char KEY_1 = '\u20f4';
            private static final char KEY_2 = '\u5009';
            private static final char KEY_3 = '\u7e37';

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                ErrorLogger.logMessage(decodePairs("").intern(), decodePairs("").intern(), decodePairs("").intern(), e);

                // Records the background state and schedules an immediate dispatch before handing
                // the crash to the previous handler.
                onBackground();

                sink.defaultHandler.uncaughtException(t, e);
            }

            // Deciphers the text two chars at a time; the first deciphered char holds the text length.
            private String decodePairs(String encoded) {
                char[] input = encoded != null ? encoded.toCharArray() : null;
                char[] output = new char[input.length];
                char[] pair = new char[2];

                // Reads two chars per step, so the input length must be even.
                for (int index = 0; index < input.length; index += 2) {
                    pair[0] = input[index];
                    pair[1] = input[index + 1];
                    PairCipher.decrypt(pair, KEY_0, KEY_1, KEY_2, KEY_3);
                    output[index] = pair[0];
                    output[index + 1] = pair[1];
                }

                return new String(output, 1, output[0]);
            }
        });

        this.strings = strings;
        this.appContext = context;

        installedPackages = new InstalledPackages(this.appContext);

        KeevaStore eventData = new KeevaStore(this.appContext, decodeText(25, 0, '\u7d88').intern(), decodeText(24, 25, '\ud8fb').intern());
        eventQueue = new BackgroundCache(decodeText(8, 49, '\0').intern(), decodeText(6, 57, '\u87d7').intern(), eventData);


        // Counts sessions across launches: a missing or empty stored count gives 1, a stored "4"
        // gives 5, and the new value is written back at once. A stored value that is not an
        // integer makes parseInt throw out of the constructor.
        int sessionCount = 1;
        String countStr = eventData.getNonEncryptedValue(decodeText(10, 371, '\uf36c').intern());
        if (!TextUtils.isEmpty(countStr)) {
            sessionCount = Integer.parseInt(countStr) + 1;
        }

        eventData.putNonEncrypted(decodeText(10, 371, '\uf36c').intern(), String.valueOf(sessionCount));

        // The user id is a random UUID made on the first run and reused while it stays stored.
        String userIDStr = eventData.getNonEncryptedValue(decodeText(16, 381, '\uc416').intern());
        if (TextUtils.isEmpty(userIDStr)) {
            userIDStr = UUID.randomUUID().toString();

            eventData.putNonEncrypted(decodeText(16, 381, '\uc416').intern(), userIDStr);
        }

        // EventBuilder receives the session count and user id, so both must be settled before this
        // line.
        uploader = new EventBuilder(context, encryptedValueHolder, sessionCount, userIDStr);



        connectivity = new EntryStore(context);
        sendingEnabled = false;

        policy = new NetworkConfig();


        // A dedicated looper thread, so dispatch passes, which lock the sink, run off the caller's
        // thread.
        HandlerThread thread = new HandlerThread(decodeText(14, 63, '\0').intern());
        thread.start();
        Looper looper = thread.getLooper();
        handler = new Handler(looper);

        this.inBackground = !inForeground;

        // Posts an immediate pass; with sendingEnabled still false it returns without uploading,
        // so real uploads wait for resume.
        scheduleDispatch(true);

        // Rechecks the queue with the normal delay whenever the network receiver calls its
        // listeners.
        retryListener = new ThrowingTask() {
            @Override
            public void execute() throws UnsupportedEncodingException {
                sink.scheduleDispatch(false);
            }
        };

        connectivity.getNetworkReceiver().addListener(retryListener);

        ActivityTracker.getInstance().addCallback(new AppStateListener() {
            @Override
            public void onAppSentToBackground(Activity activity) {
                sink.onBackground();
            }

            @Override
            public void onAppReturnedToForeground(Activity activity) {
                // Sends only on a return from the background, not on the first foreground callback
                // of a foreground start; it uses the event id sendSessionEnd uses.
                if (inBackground) {
                    JSONObject statsEvent = sink.buildStatsObject();
                    sink.sendEvent(decodeText(13, 88, '\0').intern(), statsEvent, null);
                }

                inBackground = false;
            }
        });
    }

    public final synchronized void setPolicy(NetworkConfig policy) {
        this.policy = policy;
    }

    /**
     * Cancels every pending pass and detaches the network listener; a batch already loading keeps
     * its uploading flag until its callback clears it.
     */
    public final synchronized void stop() {
        sendingEnabled = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        connectivity.invalidate();
        if (retryListener != null) {
            connectivity.getNetworkReceiver().removeListener(retryListener);
        }
    }

    /**
     * Uploads happen only after this call; it enables sending and posts an immediate pass.
     */
    public final synchronized void resume() throws UnsupportedEncodingException {

        sendingEnabled = true;
        scheduleDispatch(true);
    }

    public final synchronized void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public final synchronized void addFailedListener(CompletionCallback listener) {
        failedListeners.add(listener);
    }


    public final void sendSessionStart() {
        JSONObject statsEvent = this.buildStatsObject();
        sendEvent(decodeText(11, 77, '\u0982').intern(), statsEvent, null);
    }

    public final void sendSessionEnd() {
        JSONObject statsEvent = this.buildStatsObject();
        sendEvent(decodeText(13, 88, '\0').intern(), statsEvent, null);
    }

    /**
     * The stats hold only the number of installed package names; a failure is logged and leaves
     * the object empty rather than failing the event.
     */
    private JSONObject buildStatsObject() {
        JSONObject statsEvent = new JSONObject();
        try {
            statsEvent.put(decodeText(4, 101, '\uf39d').intern(), this.installedPackages.getPackageNames().size());
        } catch (Exception e) {
            LogUtils.LogError(TAG, decodeText(38, 121, '\0').intern() + e.getLocalizedMessage());
        }

        return statsEvent;
    }



    /**
     * Marks background, sends the stats event under the id sendSessionStart uses, then replaces
     * any pending pass with an immediate one. Exceptions are logged, not thrown, since this also
     * runs from the crash handler.
     */
    public final void onBackground() {
        try {

            inBackground = true;
            JSONObject statsEvent = buildStatsObject();
            sendEvent(decodeText(11, 77, '\u0982').intern(), statsEvent, null);

            synchronized (this) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                scheduleDispatch(true);
            }

        } catch (Exception e) {
            ErrorLogger.logError(TAG, decodeText(26, 159, '\u1c81').intern(), e, false);
        }
    }

    /**
     * Event, session and user ids are always set, the message only when non-empty, then the
     * payload is merged in by JsonSanitizer; a JSONException is logged and the partly filled
     * object returned.
     */
    public static JSONObject buildEvent(String event, String sessionId, String userId, String message, JSONObject payload) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(decodeText(5, 185, '\ufa42').intern(), event);
            jsonObject.put(decodeText(5, 190, '\u6955').intern(), sessionId);
            jsonObject.put(decodeText(6, 195, '\0').intern(), userId);

            if (!TextUtils.isEmpty(message)) {
                jsonObject.put(decodeText(5, 201, '\0').intern(), message);
            }

            if (payload != null) {
                JsonSanitizer.merge(jsonObject, payload);
            }
        } catch (JSONException e) {
            LogUtils.LogError(TAG, decodeText(26, 206, '\0').intern(), e);
        }

        return jsonObject;
    }

    public final void sendEvent(String eventId, JSONObject payload) {
        sendEvent(eventId, payload, null);
    }

    /**
     * Blocked event ids are dropped before any building; otherwise EventBuilder builds the event
     * and OnEventCallback stores it. Exceptions are logged, not thrown to the caller.
     */
    public final void sendEvent(String eventId, JSONObject payload, JSONObject parameterOptions) {
        LogUtils.LogDebug(TAG, decodeText(22, 232, '\0').intern() + eventId + decodeText(17, 254, '\0').intern(), payload);

        try {
            if (getPolicy().getBlockedEvents().contains(eventId)) {
                LogUtils.LogDebug(TAG, decodeText(29, 271, '\ubf6c').intern() + eventId + decodeText(21, 300, '\u9668').intern());
                return;
            }

            LogUtils.LogDebug(TAG, decodeText(32, 321, '\u1376').intern() + eventId);
            uploader.postEvent(eventId, payload, parameterOptions, connectivity.getNetworkReceiver().getNetworkType(), new OnEventCallback(this));
        } catch (Exception e) {
            ErrorLogger.logError(TAG, decodeText(18, 353, '\ua4f3').intern(), e, false);
        }
    }

    private synchronized boolean isUploading() {
        return this.uploading;
    }

    synchronized void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    final synchronized NetworkConfig getPolicy() {
        return this.policy;
    }

    private synchronized boolean isSendingEnabled() {
        return sendingEnabled;
    }

    /**
     * Replaces any pending pass with one new pass. A full queue or attempt=true posts it at once;
     * otherwise it waits 100 ms in debug mode or the policy dispatch delay. With batch size 20: 25
     * queued posts at once; 3 queued with attempt=false waits the delay.
     */
    final synchronized void scheduleDispatch(boolean attempt) throws UnsupportedEncodingException {
        // Clearing first keeps at most one pass pending on the handler.
        handler.removeCallbacksAndMessages(null);

        Runnable runnable = new DispatchRunnable(this);
        boolean exceeded = eventQueue.count() >= this.getPolicy().getBatchSize();

        if (!exceeded) {
            if (attempt) {
                handler.postDelayed(runnable, 0);
                return;
            }

            if (getPolicy() != null) {
                long delay = getPolicy().isDebug() ? 100 : getPolicy().getDispatchDelay();
                handler.postDelayed(runnable, delay);
            } else {
                handler.postDelayed(runnable, 100);
            }
        } else {
            handler.postDelayed(runnable, 0);
        }
    }

    /**
     * Runs on the handler thread holding the sink lock; it uploads nothing unless sending is
     * enabled, a source id is set and no batch is already uploading.
     */
    final synchronized void dispatchEvents() {
        do {
            if (isSendingEnabled()) {
                break;
            }
            return;
        }
        while (false);

        // Events stay queued until the collector has a source id, which is also the default alias
        // below.
        if (!TextUtils.isEmpty(uploader.getCollector().getSourceId())) {
            if (!isUploading()) {
                // Set before loading so a pass entering while this batch is in flight skips it;
                // the load and result callbacks clear it.
                setUploading(true);

                LogUtils.LogDebug(TAG, decodeText(25, 397, '\ucbcf').intern());

                // Receives the loaded batch and later the upload result: success clears the flag
                // and schedules the next pass, failure only clears the flag, so the next pass
                // waits for another trigger.
                final class DispatchCallback implements PayloadHandler, BackgroundCache.LoadCallback {
                    private ReportSink sink;

                    DispatchCallback(ReportSink sink) {
                        this.sink = sink;
                    }

                    @Override
                    public final void onLoaded(List<PayloadEnvelope> entries) {
                        try {
                            if (entries != null && !entries.isEmpty()) {
                                // Sends the batch in RecordEntry's natural order.
                                Queue orderedQueue = new PriorityQueue();

                                for (PayloadEnvelope entry : entries) {
                                    orderedQueue.add(new RecordEntry(entry));
                                }

                                List list = new ArrayList();

                                RecordEntry itemEnv;

                                for (itemEnv = (RecordEntry) orderedQueue.poll(); itemEnv != null; itemEnv = (RecordEntry) orderedQueue.poll()) {
                                    String eventIdentifier = itemEnv.getName();

                                    // Purged event types are deleted from the store and never
                                    // sent; the rest get the source id as alias when they have
                                    // none.
                                    if (!this.sink.getPolicy().getPurgedEvents().contains(eventIdentifier)) {
                                        if (TextUtils.isEmpty(itemEnv.getAlias())) {
                                            itemEnv.setAlias(this.sink.uploader.getCollector().getSourceId());
                                        }

                                        list.add(itemEnv);
                                    } else {
                                        this.sink.eventQueue.removeEntry(itemEnv.getRecord());
                                    }
                                }


                                // An empty list after purging ends the pass with the flag cleared.
                                if (!list.isEmpty()) {
                                    Iterator pendingIterator = list.iterator();

                                    JSONArray jsonArray = new JSONArray();

                                    while (pendingIterator.hasNext()) {
                                        itemEnv = (RecordEntry) pendingIterator.next();
                                        jsonArray.put(itemEnv.getJson());
                                    }

                                    // SendEventCallback keeps the list so a 2xx response can
                                    // delete exactly these records.
                                    this.sink.uploader.postEvents(jsonArray, this.sink.connectivity.getNetworkReceiver().getNetworkType(), new SendEventCallback(this.sink, jsonArray, list, this));
                                } else {
                                    this.sink.setUploading(false);
                                }
                            } else {
                                this.sink.setUploading(false);
                            }
                        } catch (Exception e) {
                            // Any exception clears the flag so later passes are not blocked.
                            this.sink.setUploading(false);
                        }

                    }

                    @Override
                    public final void onPayload(EventPayload payload) throws UnsupportedEncodingException {
                        this.sink.setUploading(false);
                        this.sink.scheduleDispatch(false);
                    }

                    @Override
                    public final void onFailure(EventPayload payload, String message) {
                        this.sink.setUploading(false);
                    }
                }

                DispatchCallback callback = new DispatchCallback(this);
                // Loads up to the policy batch size of records into the callback.
                this.eventQueue.loadEntries(this.getPolicy().getBatchSize(), callback);
            }
        }
    }

    //region Obfuscation
    private static String decodeText(int length, int offset, char key) {
        char[] chars = new char[length];

        for (int index = 0; index < length; ++index) {
            // Each char is keyChars[offset + index] XORed with index times decodeKey and with key,
            // cut to 16 bits.
            chars[index] = (char) ((int) (keyChars[offset + index] ^ index * decodeKey ^ key));
        }

        return new String(chars);
    } //endregion
}
