/*
 * Sends analytics events to a ReportSink after letting every registered ConnectorEventExpander
 * merge extra fields into the event JSON. dispatch takes a payload that is already built, moves
 * two fields out into a separate extras object and sends both. sendSampled builds the event
 * itself, then applies duplicate-key suppression and a percentage sampling rate from
 * RemoteSettings before sending. The sentKeys set is shared by all callers and is locked on
 * itself, while the expander set is walked over a snapshot.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.LogUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDispatcher {

    /**
     * Static key whose low 16 bits are XORed into every character that decode produces.
     */
    private static long decodedChar_local = -3116593850128701916L;

    private ReportSink sender;

    /**
     * Expanders registered through addExpander; because this is a HashSet, adding an equal
     * expander twice keeps only one entry.
     */
    private Set<ConnectorEventExpander> expanders;

    private RemoteSettings samplingConfig;
    /**
     * Every key passed to sendSampled, whether or not its event was sent; nothing in this class
     * ever removes an entry.
     */
    private Set<String> sentKeys;

    public EventDispatcher(final ReportSink sink, final RemoteSettings sampling) {
        this.expanders = new HashSet<ConnectorEventExpander>();
        this.sentKeys = new HashSet<String>();
        this.sender = sink;
        this.samplingConfig = sampling;
    }

    final void dispatch(final String id, final JSONObject data)  {

        // Expansion runs before the split, so fields an expander adds can also end up in extras.
        this.expandData(id, data);
        final JSONObject extras = new JSONObject();
        try {
            // remove returns null for a missing field, and org.json's put with a null value stores
            // nothing, so extras holds only the fields that were present. If the first put throws,
            // the second field stays in data.
            extras.put(StringConstants.decodedString20, data.remove(StringConstants.decodedString20));
            extras.put(StringConstants.decodedString_local, data.remove(StringConstants.decodedString_local));
        } catch (JSONException exception) {
        }
        this.sender.sendEvent(id, data, extras);
    }
    private void expandData(final String id, final JSONObject destination) {
            // Walks a snapshot so that an expander added while the loop runs does not change the
            // set being iterated.
            for (final ConnectorEventExpander expander: new HashSet<>(this.expanders)) {
                final JSONObject fragment = expander.getDataToExpand(id, destination);
                if (fragment != null) {
                   JsonSanitizer.merge(destination, fragment);
                }
            }
    }

    public final void send(String category, String action, String key, String label) {
        // Sends a non-mandatory event that carries no values object.
        this.sendSampled(category, action, key, label, null, false);
    }
    public final void sendSampled(String category, final String action, final String key, final String label, final JSONObject values, final boolean mandatory) {
        synchronized (this.sentKeys) {
            // A repeated key is dropped only if the event is not mandatory, settings exist and
            // their enabled flag is false. With null settings, repeats always go through.
            if (this.sentKeys.contains(key)) {
                if ((!mandatory) && this.samplingConfig != null && (!this.samplingConfig.getEnabledFlag())) {
                        return;
                }
            }
            // The key is recorded before sampling, so an event that is sampled out still counts as
            // sent.
            this.sentKeys.add(key);
        }
        // The rate is a percentage. With a threshold of 25, Math.random()*100 falls below it about
        // one time in four. A rate of 100, used when there are no settings or debug is on, always
        // passes because the product is below 100.
        double rate = 100.0;
        if (this.samplingConfig != null)
            if (!this.samplingConfig.isDebugEnabled())
                rate = this.samplingConfig.getThreshold();
        if (Math.random() * 100.0 < rate) {
            final JSONObject eventJSON = ReportSink.buildEvent(category, action, key, label, values);
            this.expandData(EventDispatcher.decode("").intern(), eventJSON);
            this.sender.sendEvent(EventDispatcher.decode("").intern(), eventJSON);
        } else {
            LogUtils.LogDebug(EventDispatcher.decode("").intern(), EventDispatcher.decode("").intern());
        }
    }

    public final void addExpander(final ConnectorEventExpander expander) {
        this.expanders.add(expander);
    }

    // Decodes an obfuscated string whose first character is the per-string key.
    private static String decode(String encodedString) {
        // The output is one character shorter than the input. Character i is XORed with i times
        // the key character and with the static long, then cut to 16 bits.
        char[] icalcu = encodedString != null ? encodedString.toCharArray() : null;
        char c = icalcu[0];

        char[] icalcu_decoded = new char[icalcu.length -1];
        for(int i = 1; i < icalcu.length; i++) {
            icalcu_decoded[i-1] = (char)((char)(icalcu[i] ^ ((i * c)) ^ decodedChar_local));
        }

        return new String(icalcu_decoded);
    }
}
