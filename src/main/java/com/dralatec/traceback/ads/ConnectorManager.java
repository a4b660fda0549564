/*
 * Manages the lifecycle of the ad SDK connectors. ConnectorLoadTask and LoadCallback decide which
 * SDKs to load; loadConnectors creates each connector by reflection, checks its versions and
 * queues InitializeTask on the agent's connector handler. Later, setConfig, shutdown and
 * ShutdownTask post their work to that same handler, so connector calls run in posting order. The
 * connector list, the disabled names and the connector-to-SDK map are shared package fields, which
 * the load task, the callback and the reflection loop all read and write.
 */
package com.dralatec.traceback.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecTraceback;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final public class ConnectorManager {

    private static long stringKey = 5794882026570322532L;
    /**
     * Filled once by the static initializer, then only read by decodeString, which takes slices of
     * it by offset and length.
     */
    private static char[] stringTable;

    static {
        try {
            char[] table = new char[590];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 590);
            stringTable = table;
        } catch (UnsupportedEncodingException e) {
            // ISO-8859-1 is a charset every Java runtime must support, so this path is not
            // expected to run; wrapping the exception keeps the initializer free of checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * This is the live list of connectors that passed all checks. shutdown sets it to null, so
     * getConnectors returns null after a shutdown has run.
     */
    private List<IConnector> connectors;
    /**
     * This flag makes start post ConnectorLoadTask at most once per manager.
     */
    private boolean             started;

    IAgent agent;
    boolean debugMode;
    RemoteSettings adConfig;
    /**
     * Holds the connector names that remote settings disable. ConnectorLoadTask replaces it on
     * start, and LoadCallback replaces it again when the settings are ready.
     */
    List<String> disabledConnectors;
    /**
     * Maps each instantiated connector's name to the SDK name used to build its class, so that
     * LoadCallback can reload a connector by its SDK name.
     */
    Map<String, String> sdkNamesByConnector;

    public ConnectorManager(Context context, RemoteSettings adConfig, ValueLoader valueLoader, ReportSink reportSink, boolean debugTrackingEnabled) {
        this.connectors = new ArrayList<IConnector>();
        this.started = false;
        debugMode = true;
        disabledConnectors = new ArrayList<String>();
        sdkNamesByConnector = new HashMap<String, String>();
        this.adConfig = adConfig;
        agent = new AgentImpl(context, valueLoader, reportSink, adConfig);
        // With this expander, the event sender can attach connector versions to outgoing events.
        agent.getAdEventSender().addExpander(new DataExpander(this));

        this.debugMode = debugTrackingEnabled;
    }

    public final void setConfig(final UniqueToken configData) {
        // Posting to the connector handler keeps this call in order with the queued initialize and
        // shutdown tasks.
        this.agent.getConnectorHandler().post(new SafeRunnable(){
            @Override
            public final void safeRun() {
                // Iterating over a copy lets the live list change while this loop runs without
                // causing a ConcurrentModificationException.
                List<IConnector> targets = new ArrayList<IConnector>(getConnectors());
                for (IConnector connector : targets) {
                    connector.setConfig(configData);
                }
            }
        });
    }

    /**
     * On the first call, the runnable is passed to ConnectorLoadTask and runs only after
     * loadConnectors finishes. On any later call, it is handed straight to the main thread and
     * nothing is reloaded.
     */
    public final synchronized void start(Context context, final Runnable runnable) {
        if ( !this.started ) {

            // Starting by default connectors
            new Handler(Looper.getMainLooper()).post(new ConnectorLoadTask(this, context, runnable));
            // The flag is set inside the synchronized method, so two concurrent callers cannot
            // both post a load task.
            this.started = true;
        } else {
            MainThread2.runOnMainThread(new SafeRunnable() {
                @Override
                public final void safeRun() {
                    runnable.run();
                }
            });
        }
    }

    public final void addAdListener(AdListener listener) {
        this.agent.getAdEventSender().setAdListener(listener);
    }

    public final AdEventHandler getAdEventSender() {
        return this.agent.getAdEventSender();
    }

    /**
     * Connector shutdowns are queued on the connector handler, but agent.shutdown runs at once on
     * the calling thread without waiting for them.
     */
    public final synchronized void shutdown() {
        this.agent.getConnectorHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                List<IConnector> targets = new ArrayList<IConnector>(getConnectors());

                for (IConnector connector : targets) {
                    connector.shutdown();
                }

                getConnectors().clear();
                connectors = null;
            }
        });

        this.agent.shutdown();
    }

    /**
     * Builds a JSON object shaped as key to connector name to {connector version, SDK version}. On
     * a JSONException it logs the error and returns whatever has been built so far.
     */
    public final JSONObject getConnectorsInfo() {
        JSONObject info = new JSONObject();
        JSONObject versions = new JSONObject();
        List<IConnector> targets;
        JSONObject data;
        try {
            targets = new ArrayList<IConnector>(getConnectors());
            Iterator<IConnector> iterator = targets.iterator();
            while (iterator.hasNext()) {
                IConnector connector = iterator.next();
                data = new JSONObject();
                data.put(StringConstants.CONNECTOR_VERSION_KEY, connector.getConnectorVersion());
                data.put(StringConstants.SDK_VERSION_KEY, connector.getSdkVersion());
                versions.put(connector.getConnectorName(), data);
            }
            info.put(decodeString(4, '\ue20b', 0).intern(), versions);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(23, '\0', 4).intern(), decodeString(28, '\0', 27).intern(), e);
        }
        return info;
    }

    /**
     * Returns the live list, not a copy. Readers here copy it before iterating, while
     * loadConnectors and LoadCallback change it directly.
     */
    final synchronized List<IConnector> getConnectors() {
        return this.connectors;
    }

    // Instantiates a connector for each SDK name and initializes the ones whose SDK and agent versions are supported
    static void loadConnectors(ConnectorManager manager, Context context, List<String> disabledNames, List<String> sdkNames, Runnable callback) {
        // Iterating over a copy keeps the loop stable even if the caller changes the name list
        // meanwhile.
        Iterator<String> iterator = new ArrayList<String>(sdkNames).iterator();
        while (iterator.hasNext()) {
            String sdkName = iterator.next();
            // The class name is built from the package name, the lower-cased SDK name and the SDK
            // name. The class must have a public constructor taking (Context, IAgent).
            String className = DralatecTraceback.class.getPackage().getName()
                    + decodeString(14, '\0', 55).intern() + sdkName.toLowerCase()
                    + decodeString(10, '\u45c4', 69).intern() + sdkName;
            String tag = decodeString(23, '\0', 4).intern();
            LogUtils.LogDebug(tag, decodeString(23, '\u0af1', 79).intern() + className);
            try {
                IConnector connector = (IConnector) Class.forName(className)
                        .getConstructor(Context.class, IAgent.class).newInstance(context, manager.agent);
                // The mapping is recorded before any check, so connectors that are skipped or
                // disabled can still be found by LoadCallback later.
                manager.sdkNamesByConnector.put(connector.getConnectorName(), sdkName);
                String sdkVersion = connector.getSdkVersion();
                // One specific SDK version value skips the connector with only a debug log: no
                // alert and no error report.
                if (decodeString(8, '\0', 102).intern().equals(sdkVersion)) {
                    LogUtils.LogDebug(tag, connector.getConnectorDisplayName() + decodeString(22, '\0', 110).intern());
                    continue;
                }
                if (disabledNames.contains(connector.getConnectorName())) {
                    LogUtils.LogDebug(tag, connector.getConnectorDisplayName() + decodeString(39, '\u8301', 132).intern());
                    continue;
                }
                boolean sdkSupported;
                // One specific version string counts as supported without a range check. Any other
                // version must be non-empty and lie within min..max inclusive; with min 1.0 and
                // max 2.0, "2.0" passes and "2.1" fails.
                if (decodeString(7, '\u9fe4', 563).intern().equals(sdkVersion)) {
                    sdkSupported = true;
                } else {
                    sdkSupported = !TextUtils.isEmpty(sdkVersion)
                            && TraceHelper.compareVersions(sdkVersion, connector.getMinSdkVersion()) >= 0
                            && TraceHelper.compareVersions(sdkVersion, connector.getMaxSdkVersion()) <= 0;
                }
                if (!sdkSupported) {
                    String message = decodeString(5, '\0', 392).intern() + sdkName
                            + decodeString(36, '\0', 397).intern() + sdkName + decodeString(40, '\0', 433).intern();
                    // The alert dialog appears only in debug mode, but the detailed error and the
                    // external log are always written.
                    if (manager.debugMode) {
                        TraceHelper.showAlertDialog(context, message);
                    }
                    ErrorLogger.logErrorDetailed(tag,
                            sdkName + decodeString(13, '\0', 473).intern() + connector.getSdkVersion()
                            + decodeString(28, '\ub63e', 486).intern() + connector.getConnectorDisplayName()
                            + decodeString(19, '\0', 257).intern() + connector.getConnectorVersion(), null, true, true);
                    LogUtils.ExtLogError(tag,
                            decodeString(16, '\0', 345).intern() + sdkName + decodeString(31, '\ue238', 361).intern());
                    continue;
                }
                // A fixed agent version is compared with the connector's minimum. The connector
                // joins the list immediately, while its initialize call only runs later on the
                // connector handler.
                if (TraceHelper.compareVersions(decodeString(5, '\0', 339).intern(), connector.getMinAgentVersion()) >= 0) {
                    manager.agent.getConnectorHandler().post(new InitializeTask(manager, connector));
                    manager.getConnectors().add(connector);
                    continue;
                }
                // This path is reached when the connector needs a newer agent than the fixed
                // version above. It is reported like an unsupported SDK and then skipped.
                String message = decodeString(12, '\0', 171).intern() + sdkName + decodeString(74, '\u1064', 183).intern();
                if (manager.debugMode) {
                    TraceHelper.showAlertDialog(context, message);
                }
                ErrorLogger.logErrorDetailed(tag,
                        sdkName + decodeString(19, '\0', 257).intern() + connector.getConnectorVersion()
                        + decodeString(34, '\0', 276).intern() + connector.getMinAgentVersion()
                        + decodeString(29, '\0', 310).intern() + decodeString(5, '\0', 339).intern()
                        + decodeString(1, '\0', 344).intern(), null, true, true);
                LogUtils.ExtLogError(tag,
                        decodeString(16, '\0', 345).intern() + sdkName + decodeString(31, '\ue238', 361).intern());
            } catch (ClassNotFoundException e) {
                // A missing class means that connector is not bundled. This gets only a debug log,
                // so absent SDKs are skipped quietly.
                LogUtils.LogDebug(tag,
                        decodeString(10, '\u8a7a', 514).intern() + className + decodeString(10, '\u5fe0', 524).intern());
            } catch (Throwable e) {
                // Any other failure, from reflection, the constructor or the version checks, is
                // logged, and the loop goes on to the next SDK.
                ErrorLogger.logErrorDetailed(tag, decodeString(29, '\uc78c', 534).intern() + className, e, true, true);
            }
        }
        // The callback runs on this thread once every name has been handled, even if none loaded;
        // queued initializations may still be pending.
        callback.run();
    }

    // Decodes a string stored in the obfuscated character table
    static String decodeString(int length, char key, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Only the low 16 bits of i * stringKey affect each char. offset + length must stay
            // within the table's 590 entries.
            chars[i] = (char) (stringTable[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }
}
