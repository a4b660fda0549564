/*
 * Builds analytics event payloads for ads and finds identifier strings inside ad view objects.
 * addAdEventFields adds source, ad type, integration name and two version fields to the object
 * returned by the agent's copyJSONObject. findAdFieldString asks the agent to search a view's
 * declared fields, and extractString decides whether a field's value yields a matching string.
 * Every literal key, prefix and pattern comes from decode. pendingEvents is a per-instance map of
 * events by string key that this class itself never reads.
 */
package com.dralatec.traceback.integrations.facebook;

import android.text.TextUtils;

import com.facebook.ads.internal.DisplayAdController;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A decorator class for ad-related analytic events.
 * Adds common fields, and uses Traceback's field extractor to find string values in ad objects.
 * <p/>
 * Designed to be used as an extendable layer for advertising ad listeners.
 */
abstract class AdEventDecorator
        extends ConnectorAdListener {

    // Encoded string table and key used by decode()
    private static long stringKey = -2986097949005759580L;
    private static char[] encodedStrings = {};

    /**
     * getAgent() and getConnector(), used by the methods below, work through the connector handed
     * to ConnectorAdListener here.
     */
    AdEventDecorator(final DralatecConnector connector) {
        super(connector);
    }

    final JSONObject addAdEventFields(final JSONObject data, final Advertising.AdType adType, final String source) {
        // All puts below go to the object returned by copyJSONObject, not to data.
        final JSONObject copy = getAgent().copyJSONObject(data);

        try {
            copy.put(decode('\ub78b', 0, 11).intern(), source);
            // With a null adType the value stays null, and org.json's put with a null value
            // removes the key instead of storing it.
            Integer adTypeValue = null;
            if (adType != null) {
                adTypeValue = adType.getValue();
            }
            copy.put(EVENT_KEY_AD_TYPE, adTypeValue);
            copy.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            copy.put(EVENT_KEY_IV, decode('\u9dce', 11, 5).intern());
            copy.put(EVENT_KEY_SIV, getConnector().getSdkVersion());
        } catch (final JSONException ex) {
            // A JSONException skips the remaining puts, and the partly filled copy is still
            // returned.
            LogUtils.LogError(decode('\0', 16, 25).intern(), decode('\u8eeb', 41, 27).intern() + ex.getLocalizedMessage());
        }

        return copy;
    }

    /**
     * True when the value starts with one of the known prefixes and is not a URL.
     */
    static boolean isExcludedValue(final String value) {
        // Null or empty input is never excluded.
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        // Only values starting with one of two decoded prefixes can be excluded.
        if (!value.startsWith(decode('\0', 68, 12).intern()) &&
                !value.startsWith(decode('\0', 80, 16).intern())) {
            return false;
        }

        // A prefixed value is still kept when isHttpUrl accepts it.
        return !isHttpUrl(value);
    }

    static boolean isHttpUrl(String value) {
        try {
            // Percent-decoding comes first so that encoded text can match the prefixes; on any
            // failure the raw value is checked instead.
            value = URLDecoder.decode(value, decode('\0', 96, 5).intern());
        } catch (final Exception ex) {
            // don't handle. Keep URL as is.
        }

        boolean result = false;

        if (!TextUtils.isEmpty(value)) {
            // True only for a non-empty decoded value starting with one of two decoded prefixes.
            if (value.startsWith(decode('\uc779', 101, 58).intern()) ||
                    value.startsWith(decode('\0', 159, 59).intern())) {
                result = true;
            }
        }

        return result;
    }

    //---------------------------------------------------------------------------------------------
    // Reflected / Additional selectors
    //---------------------------------------------------------------------------------------------

    final String findAdFieldString(final Object view) {
        // The agent receives the view, a match test, a field source, a one-element name list and
        // the number 4.
        final ObjectField adControllerField = getAgent().getObjectField(
                view,
                new ObjectFieldChecker() {
                    @Override
                    public boolean check(final ObjectField field) {
                        // A field matches only when its value is non-null and extractString gets a
                        // string from it.
                        return field.getValue() != null &&
                                extractString(field.getValue()) != null;
                    }
                },
                new FieldGetter() {
                    @Override
                    public Field[] get(final Object instance) {
                        // getDeclaredFields offers only the fields declared on the instance's own
                        // class, not inherited ones.
                        return instance.getClass().getDeclaredFields();
                    }
                },
                Arrays.asList(decode('\u23b6', 218, 13).intern()),
                4);

        // extractString runs again on the found value to produce the returned string.
        return adControllerField != null ?
                extractString(adControllerField.getValue()) :
                null;
    }

    private String extractString(final Object value) {
        final String uidPattern = decode('\u7335', 231, 12).intern();

        try {
            // A non-DisplayAdController value returns null here, so the plain-string branch is
            // reached only when that class cannot be loaded.
            if (!DisplayAdController.class.isInstance(value)) {
                return null;
            }
            return getAgent().getFirstString(value, uidPattern);
        } catch (final NoClassDefFoundError ex) {
            // Facebook SDK classes unavailable; fall back to matching a plain string.
        }

        if (String.class.isInstance(value)) {
            final String stringValue = (String)value;
            // matches() needs the whole string to fit the pattern, not just a part of it.
            if (Pattern.compile(uidPattern).matcher(stringValue).matches()) {
                return stringValue;
            }
        }

        return null;
    }

    /**
     * Decodes an entry of the encoded string table.
     */
    private static String decode(final char seed, final int offset, final int length) {
        final char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Each char is table[offset + index] XOR (index * stringKey) XOR seed, worked out as a
            // long and cut to 16 bits; at index 0 the product is 0, so with seed '\0' the first
            // char is the table char unchanged.
            chars[index] = (char) (encodedStrings[offset + index] ^ index * stringKey ^ seed);
        }
        return new String(chars);
    }

    //---------------------------------------------------------------------------------------------
    // Fields
    //---------------------------------------------------------------------------------------------

    Map<String, JSONObject> pendingEvents = new HashMap<String, JSONObject>();

}
