/*
 * Singleton that starts the SDK once on a single-thread executor: start sets started and queues
 * TracebackCore$2, and the parts of the SDK are stored through the static access$ setters. getUid
 * queues TracebackCore$3 on the same executor, so uid requests wait behind startup. Fields can
 * still be null while startup runs, so setAdListener and shutdown check for null, and access$9200
 * adds a listener set before the connectors existed.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.UidReadyCallback;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's core: starts it off the main thread (TracebackCore$2) and holds what the start builds. */
public final class TracebackCore {
    private static TracebackCore instance;
    /**
     * One thread runs tasks one at a time in the order submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context context;
    private EntryStore entryStore;
    private KeevaStore keevaStore;
    private RemoteSettings remoteSettings;
    private ValueLoader valueLoader;
    private ReportSink reportSink;
    private AnalyticsHub analyticsHub;
    private ConnectorManager connectorManager;
    private EncryptedValueHolder credentials;
    private StringTable strings;
    private boolean debug;
    /**
     * On by default and read only through access$9600.
     */
    private boolean localEvents = true;
    private AdListener adListener;
    private boolean started;

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized TracebackCore getInstance() {
        if (instance == null) {
            instance = new TracebackCore();
        }
        return instance;
    }

    /** Starts the SDK once; {@code activity} may be null when started from the application alone. */
    public synchronized void start(Application application, Activity activity, String appKey, String secret,
                                   boolean debug, boolean sendEvents, boolean developerAlerts) {
        // Later calls are ignored even with other keys; started is set before the work runs, so a
        // start whose task fails is not tried again.
        if (started) {
            return;
        }
        started = true;
        worker.execute(new TracebackCore$2(this, application, debug, activity, appKey, sendEvents, developerAlerts, secret));
    }

    /** Hands the device's id to the callback on the main thread. */
    public void getUid(Context context, UidReadyCallback callback) {
        // The application context is passed, so the queued task holds no activity.
        worker.execute(new TracebackCore$3(this, context.getApplicationContext(), callback));
    }

    public synchronized void setAdListener(AdListener listener) {
        adListener = listener;
        // Before the connectors exist the listener is only kept; access$9200 adds it once startup
        // ends.
        if (connectorManager != null) {
            connectorManager.addAdListener(listener);
        }
    }

    /** Stops the connectors and the uploads. */
    public synchronized void shutdown() {
        // Either part may still be null if shutdown comes before startup has finished.
        if (connectorManager != null) {
            connectorManager.shutdown();
        }
        if (reportSink != null) {
            reportSink.stop();
        }
    }

    static ConnectorManager access$7300(TracebackCore core) {
        return core.connectorManager;
    }

    static Context access$7400(TracebackCore core) {
        return core.context;
    }

    static ReportSink access$7500(TracebackCore core) {
        return core.reportSink;
    }

    static ValueLoader access$7600(TracebackCore core) {
        return core.valueLoader;
    }

    static AnalyticsHub access$7800(TracebackCore core) {
        return core.analyticsHub;
    }

    static void access$7900(TracebackCore core, ConnectorManager manager) {
        core.connectorManager = manager;
    }

    static void access$8000(TracebackCore core, ValueLoader loader) {
        core.valueLoader = loader;
    }

    /** Tracks the app's activities and keeps the secret with the credentials. */
    static void access$8100(TracebackCore core, Context context, String secret, boolean hasActivity) throws UnsupportedEncodingException {
        // The secret is cached in the credentials holder, which access$9000 creates on first use.
        access$9000(core).setCachedValue(secret);
        // core.context is cast to Application, so access$8800 must have stored the application
        // context first; the given context is cast to an activity only when hasActivity is true.
        ActivityTracker.getInstance().init((Application) core.context, hasActivity ? (Activity) context : null);
    }

    static boolean access$8200(TracebackCore core) {
        return core.debug;
    }

    /** The server refused an upload: stop uploading. */
    static void access$8300(TracebackCore core) {
        // Stops the connectors as well as the report sink.
        core.shutdown();
    }

    static EntryStore access$8400(TracebackCore core) {
        return core.entryStore;
    }

    static void access$8500(TracebackCore core, EntryStore store) {
        core.entryStore = store;
    }

    static void access$8600(TracebackCore core, KeevaStore store) {
        core.keevaStore = store;
    }

    static void access$8700(TracebackCore core, ReportSink sink) {
        core.reportSink = sink;
    }

    static void access$8800(TracebackCore core, Context context) {
        core.context = context;
    }

    static void access$8900(TracebackCore core, AnalyticsHub hub) {
        core.analyticsHub = hub;
    }

    /**
     * Static synchronized locks the class, not the core, so it does not block setAdListener or
     * shutdown.
     */
    static synchronized EncryptedValueHolder access$9000(TracebackCore core) throws UnsupportedEncodingException {
        if (core.credentials == null) {
            core.credentials = new EncryptedValueHolder();
        }
        return core.credentials;
    }

    /** The last step: the app's ad listener goes to the connectors. */
    static void access$9200(TracebackCore core) {
        // Locks the core as setAdListener does, so the listener is read consistently;
        // connectorManager is not checked and must be set by this point.
        synchronized (core) {
            if (core.adListener != null) {
                core.connectorManager.addAdListener(core.adListener);
            }
        }
        LogUtils.LogDebug("TracebackCore", "started");
    }

    static RemoteSettings access$9300(TracebackCore core, RemoteSettings settings) {
        // Returns the settings so the caller can keep using them in the same expression.
        core.remoteSettings = settings;
        return settings;
    }

    /**
     * Created on first use, like the credentials.
     */
    static synchronized StringTable access$9400(TracebackCore core) {
        if (core.strings == null) {
            core.strings = new StringTable();
        }
        return core.strings;
    }

    static void access$9500(TracebackCore core, boolean debug) {
        core.debug = debug;
        // Also switches LogUtils' debug logging for the whole process.
        LogUtils.logDebug = debug;
    }

    static boolean access$9600(TracebackCore core) {
        return core.localEvents;
    }

    static RemoteSettings access$9700(TracebackCore core) {
        return core.remoteSettings;
    }

    static void access$9800(TracebackCore core, Context context) {
        // Starts FrameDispatcher's watching of the app lifecycle.
        FrameDispatcher.getInstance().observeAppLifecycle();
    }

    static void access$9900(TracebackCore core, Context context) {
        // Attaches TouchTracker.
        TouchTracker.getInstance().attach();
    }

    static void access$10000(TracebackCore core, Context context) {
        // The Runnable only logs once the connectors have loaded.
        core.connectorManager.start(context, new Runnable() {
            @Override
            public void run() {
                LogUtils.LogDebug("TracebackCore", "connectors loaded");
            }
        });
    }
}
