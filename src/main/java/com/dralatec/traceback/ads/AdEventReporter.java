/*
 * Turns an ad object, its type and a creative identifier into JSON objects and passes them to the
 * AdEventHandler given at construction. Each public send method builds its payload through
 * buildAdJson, which starts from buildBaseJson and adds the identifier and an advertiser-id type
 * value, then invokes one or two handler callbacks. sendAdEvent reports a display with the base
 * JSON and an interaction with the full JSON, sendAdStatus reports an impression and sendAdDetails
 * an update. The static indexCounter and slotCounter fields are shared by all instances and
 * rewritten on each call. JSON errors raised while filling payloads are logged through LogUtils
 * instead of being thrown.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

final public class AdEventReporter {
    /**
     * Receives every payload; it is not checked for null, so a null handler throws
     * NullPointerException on the first send.
     */
    private final AdEventHandler eventHandler;

    public AdEventReporter(AdEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Builds the base JSON twice, once directly for onAdDisplayed and once inside buildAdJson for
     * onAdInteracted, so the two callbacks receive separate objects and only the second carries
     * the creative identifier.
     */
    final public void sendAdEvent(Object adObj, Advertising.AdType adType, String creativeIdentifier) throws UnsupportedEncodingException {
        // The modulo keeps both counters in 0..127; on a first call with slotCounter still 1 this
        // gives 98, which is even, so the default branch runs.
        indexCounter = (slotCounter + 97) % 128;
        switch (indexCounter % 2 != 0 ? 0 : 1) {
            case 0: {
                eventHandler.onAdDisplayed(buildBaseJson(adObj, adType));
                eventHandler.onAdInteracted(buildAdJson(adObj, adType, creativeIdentifier));
                ((AdEventReporter) null).superHashCode();
                break;
            }
            default: {
                eventHandler.onAdDisplayed(buildBaseJson(adObj, adType));
                eventHandler.onAdInteracted(buildAdJson(adObj, adType, creativeIdentifier));
            }
        }
    }

    /**
     * Reports one impression whose JSON includes the creative identifier and the advertiser-id
     * type.
     */
    final public void sendAdStatus(Object adObj, Advertising.AdType adType, String creativeIdentifier) throws UnsupportedEncodingException {
        // With slotCounter at 1 this gives 62, even, so the selector is 66 and the default branch
        // runs.
        indexCounter = (slotCounter + 61) % 128;
        switch (indexCounter % 2 != 0 ? 16 : 66) {
            case 16: {
                eventHandler.onAdImpression(buildAdJson(adObj, adType, creativeIdentifier));
                int nullLen = ((Object[])null).length;
                break;
            }
            default: {
                eventHandler.onAdImpression(buildAdJson(adObj, adType, creativeIdentifier));
            }
        }

        indexCounter = (slotCounter + 53) % 128;
        if (indexCounter % 2 != 0) {
        }
    }

    /**
     * Same payload shape as sendAdStatus, delivered through onAdUpdated.
     */
    final public void sendAdDetails(Object adObj, Advertising.AdType adType, String creativeIdentifier) throws UnsupportedEncodingException {
        // With slotCounter at 1 this yields 104, even, so the default branch is taken.
        indexCounter = (slotCounter + 103) % 128;
        switch (indexCounter % 2 != 0 ? 0 : 1) {
            case 0: {
                eventHandler.onAdUpdated(buildAdJson(adObj, adType, creativeIdentifier));
                ((AdEventReporter) null).superHashCode();
                break;
            }
            default: {
                eventHandler.onAdUpdated(buildAdJson(adObj, adType, creativeIdentifier));
            }
        }
    }

    // Decodes an obfuscated string from the key table; params holds offset, length, shift and rotation.
    private static String decodeKeyedText(boolean reverse, String source, int[] params) throws UnsupportedEncodingException {
        indexCounter = (slotCounter + 25) % 128;
        Object bytesObj;
        if (indexCounter % 2 != 0) {
            int nullLen = ((Object[])null).length;
            if (source == null) {
                bytesObj = source;
            } else {
                bytesObj = source.getBytes("");
            }
        } else if (source == null) {
            bytesObj = source;
        } else {
            bytesObj = source.getBytes("");
        }

        // Each source byte acts as a per-position flag in the expansion loop below, so the byte
        // array must be at least len long.
        byte[] keyArray = (byte[])bytesObj;
        int ofs = params[0];
        int len = params[1];
        int num = params[2];
        int max = params[3];
        char[] decrypted = new char[len];
        // Copies len chars starting at ofs from the static emptyKey table, so ofs plus len must
        // fit inside that table or arraycopy throws.
        System.arraycopy(emptyKey, ofs, decrypted, 0, len);
        char prev;
        if (keyArray != null) {
            indexCounter = (slotCounter + 49) % 128;
            if (indexCounter % 2 != 0) {
            }

            char[] newBuffer = new char[len];
            // Starting prev at 0 leaves the first character without a subtraction.
            prev = 0;

            int cnt;
            expand:
            for(cnt = 0; cnt < len; ++cnt) {
                switch (cnt < len ? 89 : 95) {
                    case 89: {
                        // Doubles the char, adds one when the flag byte is 1, then subtracts the
                        // previous output; for example 'A' (65) with flag 1 and prev 0 gives 131,
                        // and the next char then has 131 subtracted.
                        char cValue = (char)(decrypted[cnt] << 1);
                        if (keyArray[cnt] == 1) {
                            newBuffer[cnt] = (char)(cValue + 1 - prev);
                        } else {
                            newBuffer[cnt] = (char)(cValue - prev);
                        }

                        prev = newBuffer[cnt];
                        break;
                    }
                    default:
                        break expand;
                }
            }

            decrypted = newBuffer;
        }

        // A positive max selects the rotation step; zero or negative leaves the array untouched.
        prev = (char)((max > 0) ? 45 : 49);
        switch (prev) {
            case 45: {
                slotCounter = (indexCounter + 19) % 128;
                if (slotCounter % 2 == 0) {
                }

                char[] newBuffer = new char[len];
                // Rotates left by max: the first max chars move to the end, so for len 5 and max 2
                // "abcde" becomes "cdeab"; max must not exceed len.
                System.arraycopy(decrypted, 0, newBuffer, 0, len);
                System.arraycopy(newBuffer, 0, decrypted, len - max, max);
                System.arraycopy(newBuffer, max, decrypted, 0, len - max);
                break;
            }
            default: {
                break;
            }
        }

        char[] newBuffer;
        // Reversing writes chars back to front into a new array; otherwise the same array is
        // carried forward.
        if (reverse) {
            slotCounter = (indexCounter + 99) % 128;
            int pos;
            if (slotCounter % 2 == 0) {
                newBuffer = new char[len];
                pos = 0;
            } else {
                newBuffer = new char[len];
                pos = 0;
            }

            while (pos < len) {
                indexCounter = (slotCounter + 75) % 128;
                if (indexCounter % 2 != 0) {
                }

                newBuffer[pos] = decrypted[len - pos - 1];
                ++pos;
            }

            slotCounter = (indexCounter + 73) % 128;
            if (slotCounter % 2 == 0) {
            }
        } else {
            newBuffer = decrypted;
        }

        // Subtracts params[2] from every char with char wraparound; for example 'd' (100) minus 3
        // gives 'a' (97).
        if (num > 0) {
            for (int pos = 0; pos < len; ++pos) {
                newBuffer[pos] -= params[2];
            }
        }

        // Its length always equals params[1], since every step keeps len characters.
        return new String(newBuffer);
    }

    private static char[] emptyKey;
    /**
     * Both counters are static, so every instance and call reads and rewrites the same values to
     * pick branches.
     */
    private static int indexCounter;
    private static int slotCounter;

    static {
        indexCounter = 0;
        slotCounter = 1;
        emptyKey = new char[0];
    }

    /**
     * Adds the creative identifier and the PACKAGE_NAME advertiser-id type value to a fresh base
     * JSON; if a put throws, the error is logged and the partly filled object is still returned.
     */
    private static JSONObject buildAdJson(Object obj, Advertising.AdType type, String adId) throws UnsupportedEncodingException {
        // With slotCounter at 1 this gives 12, even, so the selector is 51 and the first case
        // runs.
        indexCounter = (slotCounter + 11) % 128;
        JSONObject baseJson;
        switch (indexCounter % 2 != 0 ? 17 : 51) {
            case 51: {
                baseJson = buildBaseJson(obj, type);

                try {
                    baseJson.put(StringConstants.decodedString49, adId);
                    baseJson.put(StringConstants.decodedString50, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                } catch (JSONException jsonError) {
                    LogUtils.LogError(decodeKeyedText(true, "", new int[0]).intern(), decodeKeyedText(false, "", new int[0]).intern(), jsonError);
                }
                break;
            }
            default: {
                baseJson = buildBaseJson(obj, type);

                try {
                    baseJson.put(StringConstants.decodedString49, adId);
                    baseJson.put(StringConstants.decodedString50, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                    int nullLen = ((Object[])null).length;
                } catch (JSONException jsonError) {
                    LogUtils.LogError(decodeKeyedText(true, "", new int[0]).intern(), decodeKeyedText(false, "", new int[0]).intern(), jsonError);
                }
            }
        }

        indexCounter = (slotCounter + 43) % 128;
        if (indexCounter % 2 != 0) {
            ((AdEventReporter) null).superHashCode();
        }

        return baseJson;
    }

    /**
     * Records the hex form of obj.hashCode() (255 becomes "ff"), the ad type's numeric value and a
     * decoded string; obj must be non-null because hashCode is called on it.
     */
    private static JSONObject buildBaseJson(Object obj, Advertising.AdType type) throws UnsupportedEncodingException {
        JSONObject adInfo = new JSONObject();

        try {
            adInfo.put(StringConstants.decodedString38, Integer.toHexString(obj.hashCode()));
            Integer adTypeValue;
            // A null type yields a null value, and JSONObject.put with null removes the key, so
            // the type field is then absent instead of holding null.
            switch (type != null ? 48 : 92) {
                case 92: {
                    adTypeValue = null;
                    break;
                }
                default: {
                    slotCounter = (indexCounter + 39) % 128;
                    if (slotCounter % 2 == 0) {
                    }
                    adTypeValue = type.getValue();
                }
            }
            adInfo.put(StringConstants.decodedString36, adTypeValue);
            adInfo.put(StringConstants.decodedString20, decodeKeyedText(true, "", new int[0]).intern());
        } catch (JSONException jsonError) {
            LogUtils.LogError(decodeKeyedText(true, "", new int[0]).intern(), decodeKeyedText(false, "", new int[0]).intern(), jsonError);
        }

        slotCounter = (indexCounter + 79) % 128;
        if (slotCounter % 2 == 0) {
        }

        return adInfo;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
