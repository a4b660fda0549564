/*
 * Runs the core startup sequence as a runnable: it registers the broadcast manager, applies the
 * debug flag, sets up device info and the key holder, and then builds the stores, remote settings,
 * value loader, report sink, reporter and connector manager in turn. Later steps read objects
 * stored by earlier ones through TracebackCore access methods, so the order of steps must be kept.
 * Callbacks are installed that reapply remote settings when they arrive. An Exception at any step
 * skips the rest and is passed to ErrorLogger. Log tags and messages come from decode, which
 * builds them from the static byte table.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

final class TracebackCore$2 extends SafeRunnable {
    // branch state shared with decode()
    private static int branchState = 0;
    /**
     * Counters that safeRun and decode advance by additions mod 128. Their values affect only
     * which branch decode takes.
     */
    private static int branchSeed = 1;
    /**
     * decode adds this to its index argument to find positions in encodedData. For example, index
     * 1340005547 lands on position 16.
     */
    private static int dataOffset = -1340005531;
    /**
     * decode adds lengthOffset to this. Every caller passes -20, which gives -1 and makes the
     * length come from encodedData.
     */
    private static int lengthBias = 19;
    private static byte[] encodedData = {-3, 7, -15, -14, -11, -1, -2, 0, 28, 51, -33, -11, -1, -2, 0, -4, 6, 0, 0, -57, -7,
            5, -17, 17, -3, 11, -8, -11, 11, -5, 5, 73, -43, 7, -15, -14, -11, -1, -2, 0, 28, 75, 0, 0, -67, -1, 1, -14,
            17, -2, -16, 10, 5, 68, -69, 3, 66, -76, 0, 3, -14, 87, -69, -16, 3, -2, 55, -40, 1, -11, 34, -39, 1, 14,
            -15, 84, -72, -12, 11, -14, 87, -83, -1, 6, 9, -17, 49, 37, -1, 0, 0, -68, -16, 3, -2, 55, -40, 1, -11, 34,
            -39, 1, 14, -15, 84, -72, -12, 11, -14, 87, -69, -17, 13, -3, 76, -79, 8, 71, -84, 5, 1, 78, -79, 43, 36,
            -1, 0, 0, -38, -7, 5, -5, -4, 17, -22, 1, -8, 18, 13, -15, -11, -11, 6, 50, 19, -69, 4, 65, -54, -5, -6, -3,
            14, -10, 13, 15, -26, -50, -6, -3, 85, -82, 3, 9, 70, -71, -7, 5, -11, 2, 17, -19, 1, 83, -75, 8, 2, -1, -3,
            2, 2, -17, 30, -13, -11, -1, -2, 0, 28, 16, 8, 2, -1, -3, 2, 2, -17, 30, 52, -65, -11, -1, -2, 0, 28, 51,
            -71, -7, 5, -17, 17, -3, 11, -8, -11, 11, -5, 5, 73, -82, 3, -3, 0, 45};
    /**
     * decode adds its charOffset argument to this to form the first character of the result.
     */
    private static int charBase = 216102733;
    final TracebackCore outer;
    private Application application;
    private boolean debugEnabled;
    private Activity activity;
    private String appKey;
    /**
     * sendEvents becomes the active flag of access$9000's object, and developerAlerts is passed to
     * ConnectorManager.
     */
    private boolean sendEvents;
    private boolean developerAlerts;
    /**
     * Passed to access$8100 together with the context that is chosen near the end of safeRun.
     */
    private String secret;

    TracebackCore$2(TracebackCore core, Application application, boolean debugEnabled, Activity activity, String appKey, boolean sendEvents, boolean developerAlerts, String secret) {
        super();
        this.outer = core;
        this.application = application;
        this.debugEnabled = debugEnabled;
        this.activity = activity;
        this.appKey = appKey;
        this.sendEvents = sendEvents;
        this.developerAlerts = developerAlerts;
        this.secret = secret;
    }

    @Override
    public final void safeRun() {
        try {
            LogUtils.LogDebug(decode(-20, -216102650, (short) 0, (byte) 0, 1340005531).intern(), decode(-20, -216102650, (short) 0, (byte) 0, 1340005547).intern());
            // Uses the application context, so the registration does not depend on the activity
            // passed in.
            BroadcastManager.getInstance(this.application.getApplicationContext()).register();
            TracebackCore.access$9500(this.outer, this.debugEnabled);
            if (this.debugEnabled) {
                int next = branchSeed + 71;
                branchState = next % 128;
                LogUtils.ExtLogError(decode(-20, -216102650, (short) 0, (byte) 0, 1340005531).intern(), decode(-20, -216102646, (short) 0, (byte) 0, 1340005572).intern());
            }
            try {
                // Checks whether a class can be loaded. Any Throwable, including
                // ClassNotFoundException or a linkage error, is swallowed so that startup goes on
                // either way.
                Class.forName(decode(-20, -216102636, (short) 0, (byte) 0, 1340005666).intern());
            } catch (Throwable th) {
            }
            DeviceInfoCollector.setActivity(this.activity);
            // Sets the app key and the active flag before RemoteSettings, ReportSink and
            // ConnectorManager are built, because each of them receives access$9000's object.
            TracebackCore.access$9000(this.outer).setValue(this.appKey);
            TracebackCore.access$9000(this.outer).setActive(this.sendEvents);
            Context context = this.application.getApplicationContext();
            TracebackCore.access$8800(this.outer, context);
            // Stores are created before RemoteSettings and ValueLoader, which receive
            // access$8400's object in their constructors.
            TracebackCore.access$8500(this.outer, new EntryStore(context));
            TracebackCore.access$8600(this.outer, new KeevaStore(context, TracebackCore.access$9400(this.outer).getTextB(), new String(new char[]{'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'})));
            // The RemoteSettings returned by access$9300 is the instance used below for
            // ValueLoader, both settings callbacks and ConnectorManager.
            RemoteSettings remoteSettings = TracebackCore.access$9300(this.outer, new RemoteSettings(context, TracebackCore.access$8400(this.outer), TracebackCore.access$9400(this.outer), TracebackCore.access$9000(this.outer), TracebackCore.access$8200(this.outer)));
            TracebackCore.access$8000(this.outer, new ValueLoader(context, remoteSettings, TracebackCore.access$8400(this.outer), TracebackCore.access$9400(this.outer).getTextC()));
            // Two callbacks are registered. TracebackCore$2$2 runs for this request and applies
            // the settings. TracebackCore$2$5, added with true, applies the same settings and then
            // also calls resume().
            remoteSettings.requestWithCallback(TracebackCore.access$7600(this.outer), new TracebackCore$2$2(this));
            remoteSettings.addCallback(new TracebackCore$2$5(this), true);
            // Applies the web view config and, below, the policy from access$9700's object now.
            // The callbacks later reapply both from the settings they receive.
            WebViewHelper.setConfig(TracebackCore.access$9700(this.outer).getWebViewConfig());
            TracebackCore.access$9800(this.outer, context);
            // The last argument is true only when an activity was supplied.
            TracebackCore.access$8700(this.outer, new ReportSink(context, TracebackCore.access$9000(this.outer), TracebackCore.access$9400(this.outer), this.activity != null));
            TracebackCore.access$7500(this.outer).setPolicy(TracebackCore.access$9700(this.outer).getConfig(TracebackCore.access$8200(this.outer)));
            // The listener that reposts events locally is added only when access$9600 returns
            // true.
            if (TracebackCore.access$9600(this.outer)) {
                TracebackCore.access$7500(this.outer).addListener(new TracebackCore$2$1(this));
            }
            // If the policy object reports a failure, TracebackCore$2$4 calls access$8300.
            TracebackCore.access$7500(this.outer).addFailedListener(new TracebackCore$2$4(this));
            new ReporterFactory();
            TracebackCore.access$8900(this.outer, ReporterFactory.create(context, TracebackCore.access$7500(this.outer)));
            TracebackCore.access$9900(this.outer, context);
            TracebackCore.access$7900(this.outer, new ConnectorManager(context, remoteSettings, TracebackCore.access$7600(this.outer), TracebackCore.access$7500(this.outer), this.developerAlerts));
            LogUtils.LogDebug(decode(-20, -216102650, (short) 0, (byte) 0, 1340005531).intern(), new StringBuilder(decode(-20, -216102650, (short) 0, (byte) 0, 1340005686).intern()).append(TracebackCore.access$9400(this.outer).getTextA()).toString());
            Context context2;
            // With no activity the application context is passed on; otherwise the activity is
            // passed, and activity != null becomes the third argument.
            if (this.activity == null) {
                context2 = context;
            } else {
                int next = branchState + 29;
                branchSeed = next % 128;
                context2 = this.activity;
            }
            TracebackCore.access$8100(this.outer, context2, this.secret, this.activity != null);
            // These calls run last, after every object above has been stored.
            TracebackCore.access$9700(this.outer).refresh();
            TracebackCore.access$7800(this.outer).startTracking(context);
            TracebackCore.access$10000(this.outer, context);
            TracebackCore.access$9200(this.outer);
        } catch (Exception exception) {
            // Logs the exception with a final argument of true. This block catches Exception only,
            // so an Error is not caught here.
            ErrorLogger.logError(decode(-20, -216102650, (short) 0, (byte) 0, 1340005531).intern(), decode(-20, -216102664, (short) 0, (byte) 0, 1340005720).intern(), exception, true);
        }
    }

    // Rebuilds an encoded string from encodedData
    private static String decode(int lengthOffset, int charOffset, short shift, byte mask, int index) {
        // Every caller passes shift 0 and mask 0, so each byte is added to the previous character
        // unchanged.
        StringBuilder builder = new StringBuilder();
        int length = lengthBias + lengthOffset;
        int fromData;
        // A computed length of exactly -1 means the real length is read from encodedData. With
        // lengthBias at 19, an offset of -20 takes this path.
        if (length == -1) {
            fromData = 1;
        } else {
            fromData = 0;
        }
        if (fromData != 0) {
            if (encodedData != null) {
                int next = branchSeed + 43;
                branchState = next % 128;
                if (next % 2 != 0) {}
                // The length is the byte at dataOffset + index plus lengthBias, narrowed to a
                // byte.
                length = (byte) (encodedData[dataOffset + index] + lengthBias);
            } else {
                length = (short) (((short[]) null)[dataOffset + index] + lengthBias);
            }
        }
        // A length of zero or less returns an empty string.
        if (length > 0) {
            int next = branchSeed + 103;
            branchState = next % 128;
            int start;
            // The parity of branchSeed + 103 chooses the start formula. The even case puts the
            // first byte read at index + length - 2 + dataOffset, plus fromData.
            if (next % 2 == 0) {
                start = index + length - 2 + dataOffset;
            } else {
                start = (index - length >> 3) / dataOffset;
            }
            int position = fromData + start;
            // Each later character is the previous character plus the byte at the current
            // position, and the position then moves down by one. Bytes are therefore read
            // backwards from the start position for length - 1 steps.
            char c = (char) (charBase + charOffset);
            builder.append(c);
            int count = 1;
            while (count < length) {
                int step = branchSeed + 29;
                branchState = step % 128;
                int nextPosition;
                if (step % 2 != 0) {
                    byte[] data = encodedData;
                    int trap = 48 / 0;
                    if (data != null) {
                        nextPosition = position - 1;
                        c = (char) (((byte) (encodedData[position] + shift) ^ mask) + c);
                    } else {
                        nextPosition = position - 1;
                        c = (char) (((short) (((short[]) null)[position] + shift) ^ mask) + c);
                    }
                } else if (encodedData != null) {
                    nextPosition = position - 1;
                    c = (char) (((byte) (encodedData[position] + shift) ^ mask) + c);
                } else {
                    nextPosition = position - 1;
                    c = (char) (((short) (((short[]) null)[position] + shift) ^ mask) + c);
                }
                builder.append(c);
                count++;
                position = nextPosition;
            }
        }
        return builder.toString();
    }
}
