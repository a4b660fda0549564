/*
 * Wraps another ad listener so that every ad event is first enriched, then logged, then passed on.
 * Each callback adds a description and a timestamp to the JSON payload when they are absent and
 * writes a debug log entry whose message holds the concrete subclass name. It then forwards the
 * same mutated JSON object to the delegate, or to an empty no-op listener while no delegate is
 * set. Subclasses supply only describeAd. Two static counters, shared by all instances, are
 * stepped on most calls, and their parity picks between alternative branches.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>An implementation of {@link IAdListener} that traces/logs each interface method call
 * and then directs it to the delegate {@link IAdListener}.</p>
 */
public abstract class AdListenerWrapper<K, T> implements IAdListener<K, T> {

    /**
     * Forwarding target, null until setDelegate is called; it is read afresh on each callback, so
     * replacing it affects only later events.
     */
    private IAdListener<K, T> delegate;
    /**
     * Fallback target whose methods do nothing, used whenever delegate is null, so events are
     * still enriched and logged but reach no one.
     */
    private IAdListener<K, T> noOpListener = new IAdListener<K, T>() {
        @Override
        public final void onAdDisplayed(JSONObject data, K context, T openTag) {

        }

        @Override
        public final void onAdDisplayedExtra(JSONObject data, K context, T openTag) {

        }

        @Override
        public final void onAdClickedFromJs(JSONObject data, K context, Object value, T openTag) {

        }

        @Override
        public final void onAdClicked(JSONObject data, K context, Object value, T openTag) {

        }

        @Override
        public final void onAdClosed(JSONObject data, K context, T openTag) {

        }

        @Override
        public final void onViewAttached(JSONObject data, K context, T openTag) {

        }

        @Override
        public final void onWebChromeClientEvent(JSONObject data, K context, Object value, T openTag) {

        }

        @Override
        public final void onCustomEvent(JSONObject data, K context, T openTag) {

        }
    };

    /**
     * Replaces the forwarding target; passing null makes later events go to the no-op listener
     * again.
     */
    public final void setDelegate(IAdListener<K, T> delegate) {
        int state = stateB + 75;
        stateA = state % 128;
        this.delegate = delegate;
        if (state % 2 != 0) {
            int unused = 96 / 0;
        }
    }

    @Override
    public void onAdDisplayed(
            JSONObject data,
            K context,
            final T openTag) {
        int state = stateA + 81;
        stateB = state % 128;
        // Enrichment runs before logging so the logged payload already carries description and
        // time, and the delegate receives that same enriched instance.
        data = appendMetadata(data, openTag);
        logEvent(decodeString('\0', 0, 13).intern(), data);
        IAdListener<K, T> listener;
        if (delegate == null) {
            listener = noOpListener;
            int next = stateA + 77;
            stateB = next % 128;
        } else {
            int next = stateA + 31;
            stateB = next % 128;
            listener = delegate;
        }
        // The listener gets the possibly mutated data object, not a copy.
        listener.onAdDisplayed(
                data,
                context,
                openTag);
    }

    @Override
    public void onAdDisplayedExtra(
            JSONObject data,
            K context,
            final T openTag) {
        int state = stateA + 67;
        stateB = state % 128;
        data = appendMetadata(data, openTag);
        logEvent(decodeString('\0', 13, 19).intern(), data);
        IAdListener<K, T> listener;
        if (delegate != null) {
            listener = delegate;
            int next = stateB + 95;
            stateA = next % 128;
        } else {
            listener = noOpListener;
        }
        listener.onAdDisplayedExtra(
                data,
                context,
                openTag);
    }

    @Override
    public void onAdClickedFromJs(
            JSONObject data,
            K context,
            Object value,
            final T openTag) {
        // The parity of this counter value decides which of two encoded labels is logged; both
        // paths enrich the data first.
        int state = stateB + 47;
        stateA = state % 128;
        if (state % 2 != 0) {
            data = appendMetadata(data, openTag);
            logEvent(decodeString('\0', 118, 21).intern(), data);
        } else {
            data = appendMetadata(data, openTag);
            logEvent(decodeString('\0', 32, 11).intern(), data);
        }
        // With no delegate the event still reaches the no-op listener and the method returns
        // early.
        if (delegate == null) {
            noOpListener.onAdClickedFromJs(data, context, value, openTag);
            return;
        }
        int next = stateA + 97;
        stateB = next % 128;
        IAdListener<K, T> listener = delegate;
        if (next % 2 == 0) {
            ((AdListenerWrapper<?, ?>) null).superHashCode();
        }
        listener.onAdClickedFromJs(data, context, value, openTag);
    }

    @Override
    public void onAdClicked(
            JSONObject data,
            K context,
            Object value,
            final T openTag) {
        int state = stateB + 27;
        stateA = state % 128;
        data = appendMetadata(data, openTag);
        // Unlike the other callbacks, this label is decoded with a non-zero initial key.
        logEvent(decodeString('\ud27d', 43, 19).intern(), data);
        IAdListener<K, T> listener;
        if (delegate != null) {
            int next = stateA + 37;
            stateB = next % 128;
            listener = delegate;
            if (next % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            int after = stateB + 71;
            stateA = after % 128;
        } else {
            listener = noOpListener;
        }
        listener.onAdClicked(data, context, value, openTag);
    }

    @Override
    public void onAdClosed(
            JSONObject data,
            K context,
            final T openTag) {
        // As in onAdClickedFromJs, the counter's parity selects which label is logged, and
        // enrichment happens on either path.
        int state = stateA + 37;
        stateB = state % 128;
        IAdListener<K, T> listener;
        if (state % 2 == 0) {
            data = appendMetadata(data, openTag);
            logEvent(decodeString('\u0896', 49, 62).intern(), data);
        } else {
            data = appendMetadata(data, openTag);
            logEvent(decodeString('\u0896', 62, 9).intern(), data);
        }
        if (delegate == null) {
            listener = noOpListener;
        } else {
            listener = delegate;
            int next = stateB + 17;
            stateA = next % 128;
        }
        // The counter update below runs only after the listener returns, so an exception thrown by
        // the delegate skips it.
        listener.onAdClosed(data, context, openTag);
        int after = stateB + 55;
        stateA = after % 128;
    }

    @Override
    public void onViewAttached(
            JSONObject data,
            K context,
            final T openTag) {
        int state = stateB + 9;
        stateA = state % 128;
        // Parity chooses between two label lengths read from the same table offset.
        if (state % 2 != 0) {
            data = appendMetadata(data, openTag);
            logEvent(decodeString('\0', 71, 61).intern(), data);
        } else {
            data = appendMetadata(data, openTag);
            logEvent(decodeString('\0', 71, 14).intern(), data);
        }
        (delegate != null ? delegate : noOpListener).onViewAttached(data, context, openTag);
        // Counter stepping here comes after forwarding, matching onAdClosed.
        int after = stateA + 11;
        stateB = after % 128;
    }

    @Override
    public void onWebChromeClientEvent(
            JSONObject data,
            K context,
            Object value,
            final T openTag) {
        // This callback enriches and logs before touching the counters, which are stepped only
        // inside the delegate selection.
        data = appendMetadata(data, openTag);
        logEvent(decodeString('\u1a8d', 85, 10).intern(), data);
        IAdListener<K, T> listener;
        if (delegate != null) {
            int state = stateB + 107;
            stateA = state % 128;
            listener = delegate;
            if (state % 2 != 0) {
                int unused = 14 / 0;
            }
        } else {
            listener = noOpListener;
            int state = stateB + 29;
            stateA = state % 128;
        }
        listener.onWebChromeClientEvent(data, context, value, openTag);
    }

    @Override
    public void onCustomEvent(
            JSONObject data,
            K context,
            final T openTag) {
        int state = stateA + 23;
        stateB = state % 128;
        data = appendMetadata(data, openTag);
        // The label is logged before the null check, so a missing delegate does not suppress
        // logging.
        logEvent(decodeString('\0', 95, 13).intern(), data);
        if (delegate != null) {
            int next = stateB + 109;
            stateA = next % 128;
            IAdListener<K, T> listener = delegate;
            if (next % 2 != 0) {
                ((AdListenerWrapper<?, ?>) null).superHashCode();
            }
            listener.onCustomEvent(data, context, openTag);
            return;
        }
        noOpListener.onCustomEvent(data, context, openTag);
    }

    /**
     * Subclasses render openTag as the text stored under KEY_DESCRIPTION; it is called only when
     * the payload lacks that key.
     */
    protected abstract String describeAd(T openTag);

    /**
     * The log message is the runtime class name, a decoded separator and the event label, so
     * subclasses show up under their own names with the same tag.
     */
    private void logEvent(
            String event,
            JSONObject data) {
        LogUtils.LogDebug(
                decodeString('\0', 108, 21).intern(),
                getClass().getName() + decodeString('\u5bc5', 129, 3).intern() + event,
                data);
        int state = stateB + 81;
        stateA = state % 128;
        if (state % 2 != 0) {
            int unused = 41 / 0;
        }
    }

    /**
     * Mutates data in place and returns the same object; existing keys win, so if a caller already
     * put time 1000 under KEY_TIME it stays 1000 and only the missing description is added. A null
     * data makes data.has throw NullPointerException, which the catch below does not handle.
     */
    private JSONObject appendMetadata(
            JSONObject data,
            final T openTag) {
        int state = stateA + 63;
        stateB = state % 128;
        try {
            if (!data.has(StringConstants.KEY_DESCRIPTION)) {
                int next = stateB + 107;
                stateA = next % 128;
                data.put(StringConstants.KEY_DESCRIPTION, describeAd(openTag));
            }
            if (!data.has(StringConstants.KEY_TIME)) {
                int next = stateA + 117;
                stateB = next % 128;
                // The time comes from TraceHelper rather than directly from the system clock.
                data.put(StringConstants.KEY_TIME, TraceHelper.getCurrentTimeMillis());
            }
        } catch (JSONException e) {
            // If put fails, the error is logged and data is returned as far as it was filled, for
            // example with a description but no time.
            LogUtils.LogError(decodeString('\0', 108, 21).intern(), decodeString('\u37a3', 132, 25).intern(), e);
        }
        int after = stateA + 31;
        stateB = after % 128;
        if (after % 2 == 0) {
            ((AdListenerWrapper<?, ?>) null).superHashCode();
        }
        return data;
    }


    /**
     * Shared by all instances; each update adds a non-negative step and reduces modulo 128, so the
     * values stay within 0 to 127 and their parity drives branch choices.
     */
    private static int stateA = 0;
    private static int stateB = 1;
    /**
     * Used only by decodeString together with keyTable.
     */
    private static long keyMask = 1699431491942620918L;
    private static char[] keyTable = {};

    /**
     * Builds a string of size chars. On the path where the counter step is odd, char i is
     * keyTable[table + i] XORed with the low bits of i times keyMask and with initialKey, and i
     * advances by one. The other path indexes backwards from table and advances i by 49.
     */
    private static String decodeString(char initialKey, int table, int size) {
        char[] result = new char[size];
        int state = stateB + 49;
        stateA = state % 128;
        int i = 0;
        while (i < size) {
            int step = stateA + 41;
            stateB = step % 128;
            if (step % 2 == 0) {
                result[i] = (char) ((keyTable[table - i] | i / keyMask) ^ initialKey);
                i += 49;
            } else {
                result[i] = (char) (keyTable[table + i] ^ i * keyMask ^ initialKey);
                i++;
            }
        }
        return new String(result);
    }

    /**
     * Calls Object's hashCode directly, bypassing any override in subclasses.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
