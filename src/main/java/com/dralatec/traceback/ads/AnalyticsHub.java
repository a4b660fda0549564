/*
 * Detects which attribution and analytics SDKs can be loaded, registers one attribution source for
 * each SDK found plus a final ReportDispatcher, and dispatches every source with a shared
 * callback. When a source reports a values map, the callback hashes the map and compares the hash
 * with the one stored for that source in a KeevaStore. It forwards the values to the ReportSink as
 * a JSON payload only when the hash differs. Subclasses decide how each SDK class is obtained: by
 * runtime name lookup or by class literals. Failures during detection or dispatch are logged
 * rather than thrown.
 */
package com.dralatec.traceback.ads;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.kochava.base.Tracker;
import com.dralatec.traceback.LogUtils;
import com.tenjin.android.TenjinSDK;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.singular.sdk.Singular;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AnalyticsHub {

    /**
     * Holds the last forwarded values hash for each source; it is read and written only inside the
     * callback created in startTracking.
     */
    private KeevaStore keevaStore;
    /**
     * Starts empty; startTracking appends to it and then dispatches its entries in list order.
     */
    private List<AttributionSource> integrations;
    private ReportSink sink;

    /**
     * No SDK detection happens here; that waits until startTracking is called.
     */
    public AnalyticsHub(Context context, ReportSink sink) {
        this.integrations = new ArrayList<>();
        this.keevaStore = new KeevaStore(context, decodeString(27, '\u49bb', 0).intern(), decodeString(26, '\0', 27).intern());
        this.sink = sink;
    }

    /**
     * Sources are added in a fixed order, with ReportDispatcher always last. A Throwable from any
     * check or dispatch ends the whole method, so sources later in the list are not dispatched.
     */
    public final void startTracking(Context applicationContext) {
        try {
            if (hasAppsFlyer()) {
                integrations.add(new AttributionTracker());
            }

            if (hasAdjust()) {
                integrations.add(new AdjustAttributionFetcher());
            }

            if (hasKochava()) {
                integrations.add(KochavaAttributionFetcher.createFetcher());
            }

            if (hasSingular()) {
                integrations.add(new SingularAttributionTracker());
            }

            if (hasTenjin()) {
                integrations.add(new TenjinTracker());
            }

            if (hasYandex()) {
                integrations.add(new MetricaReporter());
            }

            // Added unconditionally, so at least one source is always dispatched even when no SDK
            // is found.
            integrations.add(new ReportDispatcher());

            for (AttributionSource integration : integrations) {
                // Every source gets its own callback instance, but all of them share keevaStore
                // and sink. The store key is a fixed prefix plus the source name, so deduplication
                // is tracked per source name.
                integration.dispatch(applicationContext, new AttributionCallback() {
                    @Override
                    public final void onAttribution(String source, Map<String, String> values, String id) {
                        // A null map carries nothing to report and leaves the stored hash
                        // untouched.
                        if (values == null) return;

                        // The key is Map.hashCode in hex. For example, {a=b} hashes to
                        // "a".hashCode() ^ "b".hashCode() = 97 ^ 98 = 3, giving "3". An empty map
                        // gives "0" and is still forwarded the first time. Two different maps with
                        // equal hashes count as already sent.
                        String valuesHashCode = Integer.toHexString(values.hashCode());
                        String lastSentAttributeValuesHashCode = keevaStore
                                .getNonEncryptedValue(decodeString(14, '\udb6b', 119).intern() + source);

                        // Values with the same hash were already reported for this key
                        if (!TextUtils.isEmpty(lastSentAttributeValuesHashCode)) {
                            if (lastSentAttributeValuesHashCode.equals(valuesHashCode)) {
                                return;
                            }
                        }

                        // The hash is stored before the payload is built and sent, so a repeat of
                        // these values is suppressed even if sending does not complete.
                        keevaStore.putNonEncrypted(decodeString(14, '\udb6b', 119).intern() + source, valuesHashCode);

                        JSONObject data = buildPayload(source, values, id);
                        sink.sendEvent(decodeString(9, '\u7c42', 133).intern(), data);
                    }
                });
            }
        } catch (Throwable failure) {
            ErrorLogger.logErrorWithData(decodeString(25, '\u2f9a', 53).intern(), decodeString(30, '\0', 78).intern(), decodeString(11, '\ueac3', 108).intern(), failure, null);
        }
    }

    /**
     * Re-runs AppsFlyer detection on each call, logging a debug line each time. When AppsFlyer is
     * absent, data is left unchanged, and any Throwable is logged instead of thrown.
     */
    public final void sendEvent(Context context, JSONObject data) {
        try {
            if (!hasAppsFlyer()) {
                return;
            }

            AttributionTracker.putAttributionUid(context, data);
        } catch (Throwable failure) {
            ErrorLogger.logErrorWithData(decodeString(25, '\u2f9a', 53).intern(), decodeString(26, '\u60c9', 142).intern(), decodeString(9, '\0', 168).intern(), failure, null);
        }
    }

    /**
     * Builds a three-key object from source, values and id. On JSONException it logs the error and
     * returns whatever keys were added so far, so the result is never null.
     */
    private static JSONObject buildPayload(String source, Map<String, String> values, String id) {
        JSONObject data = new JSONObject();
        try {
            data.put(decodeString(3, '\u6189', 177).intern(), source);
            // The map is wrapped as a nested JSON object; the null check in the callback
            // guarantees values is non-null here.
            data.put(decodeString(3, '\ubdc8', 180).intern(), new JSONObject(values));
            // With org.json, putting a null id removes the key instead of storing a null.
            data.put(decodeString(4, '\ufe6a', 183).intern(), id);
        } catch (JSONException ex) {
            LogUtils.LogError(decodeString(25, '\u2f9a', 53).intern(), decodeString(30, '\u21d5', 187).intern(), ex);
        }
        return data;
    }

    /**
     * Presence means the subclass getter returned without throwing. Any Throwable, including
     * linkage errors as well as ClassNotFoundException, counts as absent.
     */
    private boolean hasAppsFlyer() {
        try {
            getAppsFlyerClass();
            LogUtils.LogDebug(decodeString(25, '\u2f9a', 53).intern(), decodeString(23, '\u6576', 217).intern());
            return true;
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString(25, '\u2f9a', 53).intern(), decodeString(28, '\0', 240).intern());
            return false;
        }
    }

    /**
     * Same check as hasAppsFlyer, except true is returned after the try block; the result is
     * identical.
     */
    private boolean hasAdjust() {
        try {
            getAdjustClass();
            LogUtils.LogDebug(decodeString(25, '\u2f9a', 53).intern(), decodeString(20, '\ua5cc', 268).intern());
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString(25, '\u2f9a', 53).intern(), decodeString(25, '\u1c2d', 288).intern());
            return false;
        }
        return true;
    }

    private boolean hasKochava() {
        try {
            getKochavaClass();
            LogUtils.LogDebug(decodeString(25, '\u2f9a', 53).intern(), decodeString(21, '\0', 313).intern());
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString(25, '\u2f9a', 53).intern(), decodeString(26, '\0', 334).intern());
            return false;
        }
        return true;
    }

    private boolean hasSingular() {
        try {
            getSingularClass();
            LogUtils.LogDebug(decodeString(25, '\u2f9a', 53).intern(), decodeString(22, '\u3663', 360).intern());
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString(25, '\u2f9a', 53).intern(), decodeString(27, '\0', 382).intern());
            return false;
        }
        return true;
    }

    private boolean hasTenjin() {
        try {
            getTenjinClass();
            LogUtils.LogDebug(decodeString(25, '\u2f9a', 53).intern(), decodeString(20, '\u82d5', 409).intern());
            return true;
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString(25, '\u2f9a', 53).intern(), decodeString(25, '\0', 429).intern());
            return false;
        }
    }

    private boolean hasYandex() {
        try {
            getYandexClass();
            LogUtils.LogDebug(decodeString(25, '\u2f9a', 53).intern(), decodeString(24, '\0', 454).intern());
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString(25, '\u2f9a', 53).intern(), decodeString(29, '\0', 478).intern());
            return false;
        }
        return true;
    }

    /**
     * Shared by every decodeString call: the multiplier for the position-dependent term.
     */
    private static long xorKey = -7977564613415741636L;
    /**
     * The table that decodeString slices by offset and length.
     */
    private static char[] encodedChars = {};

    // Decodes a slice of the shared character table with a position-dependent XOR
    private static String decodeString(int length, char key, int offset) {
        // offset + length must lie within encodedChars. Character i is table[offset + i] XOR (i *
        // xorKey) XOR key, cut to 16 bits by the char cast. At i = 0 the middle term is zero, so
        // the first character depends only on the table entry and key.
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (encodedChars[offset + i] ^ i * xorKey ^ key);
        }
        return new String(result);
    }

    /**
     * Contract for each getter: return the SDK's class, or throw if it cannot be obtained. A throw
     * makes the matching has-check report the SDK as absent.
     */
    protected abstract Class getSingularClass() throws ClassNotFoundException;

    protected abstract Class getTenjinClass() throws ClassNotFoundException;

    protected abstract Class getKochavaClass() throws ClassNotFoundException;

    protected abstract Class getAppsFlyerClass() throws ClassNotFoundException;

    protected abstract Class getAdjustClass() throws ClassNotFoundException;

    protected abstract Class getYandexClass() throws ClassNotFoundException;

    /**
     * Looks up every SDK class by a decoded name at runtime, so the hub needs no compile-time link
     * to the SDKs.
     */
    static class SdkClassLoader extends AnalyticsHub {

        /**
         * Subtracted after delta is added, so each character shifts by delta - 23 in total; delta
         * 122 gives +99.
         */
        private static int charShift = 23;

        public SdkClassLoader(Context context, ReportSink sink) {
            super(context, sink);
        }

        @Override
        protected Class getAppsFlyerClass() throws ClassNotFoundException {
            return Class.forName(decodeClassName(3, "", false, 122, 26).intern());
        }

        @Override
        protected Class getAdjustClass() throws ClassNotFoundException {
            return Class.forName(decodeClassName(12, "", true, 120, 21).intern());
        }

        @Override
        protected Class getKochavaClass() throws ClassNotFoundException {
            return Class.forName(decodeClassName(5, "", false, 119, 24).intern());
        }

        @Override
        protected Class getSingularClass() throws ClassNotFoundException {
            return Class.forName(decodeClassName(12, "", false, 122, 25).intern());
        }

        @Override
        protected Class getTenjinClass() throws ClassNotFoundException {
            return Class.forName(decodeClassName(13, "", true, 118, 28).intern());
        }

        @Override
        protected Class getYandexClass() throws ClassNotFoundException {
            return Class.forName(decodeClassName(16, "", false, 122, 32).intern());
        }

        // Shifts each character, rotates the result left and optionally reverses it
        private static String decodeClassName(int rotation, String encoded, boolean reverse, int delta, int length) {
            // length must not exceed the encoded string's length.
            char[] source = encoded != null ? encoded.toCharArray() : null;
            char[] decoded = new char[length];
            for (int index = 0; index < length; ++index) {
                decoded[index] = (char) (source[index] + delta);
                decoded[index] -= charShift;
            }
            // Rotates left by rotation, which must be between 1 and length. For length 5 and
            // rotation 2, "abcde" becomes "cdeab": temp[0..2) moves to the end and temp[2..5) to
            // the front. With reverse set, the result is then "baedc".
            if (rotation > 0) {
                char[] temp = new char[length];

                System.arraycopy(decoded, 0, temp, 0, length);
                System.arraycopy(temp, 0, decoded, length - rotation, rotation);
                System.arraycopy(temp, rotation, decoded, 0, length - rotation);
            }
            if (reverse) {
                char[] reversed = new char[length];

                for (int j = 0; j < length; j++)
                    reversed[j] = decoded[length - j - 1];
                decoded = reversed;
            }

            return new String(decoded);
        }
    }

    /**
     * Overrides all six getters with class literals, so none of these getters uses the parent's
     * name decoding.
     */
    static final class DefaultSdkClasses extends AnalyticsHub.SdkClassLoader {
        public DefaultSdkClasses(Context context, ReportSink sink) {
            super(context, sink);
        }

        @Override
        protected final Class getAppsFlyerClass() throws ClassNotFoundException {
            return AppsFlyerLib.class;
        }

        @Override
        protected final Class getAdjustClass() throws ClassNotFoundException {
            return Adjust.class;
        }

        @Override
        protected final Class getKochavaClass() throws ClassNotFoundException {
            return Tracker.class;
        }

        @Override
        protected final Class getSingularClass() throws ClassNotFoundException {
            return Singular.class;
        }

        @Override
        protected final Class getTenjinClass() throws ClassNotFoundException {
            return TenjinSDK.class;
        }

        @Override
        protected final Class getYandexClass() throws ClassNotFoundException {
            return YandexMetrica.class;
        }
    }
}
