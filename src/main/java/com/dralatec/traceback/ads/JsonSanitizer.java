package com.dralatec.traceback.ads;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonSanitizer {

    /**
     * Returns a JSONObject equivalent to the given one without the filtered key, or an empty one for null.
     *
     * @param srcObj {@link JSONObject}
     * @return by-value (deep copy) {@link JSONObject}
     */
    public static JSONObject copyWithoutKey(JSONObject srcObj) {
        return copyObject(srcObj, true);
    }

    /**
     * Returns a JSONObject equivalent to the given one, or an empty one for null.
     *
     * @param srcObj    {@link JSONObject}
     * @param removeKey if true, the filtered key is removed from the copy
     * @return by-value (deep copy) {@link JSONObject}
     */
    public static JSONObject copyObject(JSONObject srcObj, boolean removeKey) {
        JSONObject result = srcObj != null ? srcObj : new JSONObject();
        try {
            result = new JSONObject(result.toString());

            if (removeKey) {
                result.remove(JsonKeys.FILTERED_KEY);
            }
        } catch (JSONException e) {
            result = new JSONObject();
        }

        return result;
    }

    /**
     * Merges the second given JSONObject into the first and returns the result
     *
     * @param target {@link JSONObject} into which the new properties are added
     * @param src    {@link JSONObject} from which the properties to add are taken
     * @return updated target
     */
    public static JSONObject merge(JSONObject target, JSONObject src) {
        return mergeFiltered(target, src, false);
    }

    /**
     * Merges the second given JSONObject into the first and returns the result
     *
     * @param target    {@link JSONObject} into which the new properties are added
     * @param src       {@link JSONObject} from which the properties to add are taken
     * @param removeKey if true, the filtered key is removed from the target after merging
     * @return updated target
     */
    public static JSONObject mergeFiltered(JSONObject target,
                                           JSONObject src,
                                           boolean removeKey) {
        JSONObject res = target;
        if (src == null) {
            return res;
        }

        Iterator<String> keys = src.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                res.put(key, src.get(key));
            } catch (JSONException ex) {
                LogUtils.LogError(decodeText(203, 9, false, "", 16).intern(),
                        decodeText(219, 15, false, "", 19).intern(), ex);
            }
        }

        if (removeKey) {
            res.remove(JsonKeys.FILTERED_KEY);
        }

        return res;
    }

    public static List<String> optStringList(JSONObject obj, String key,
                                             List<String> defaultValue) {
        JSONArray objs = obj.optJSONArray(key);
        if (objs != null) {
            List<String> vals = new ArrayList<>();
            for (int i = 0; i < objs.length(); i++) {
                vals.add(objs.optString(i));
            }
            return vals;
        } else {
            return defaultValue;
        }
    }

    @SuppressWarnings({"ConstantConditions"})
    public static void truncateStrings(JSONObject obj, int max) {
        try {
            final JSONArray names = obj.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    final String name = names.optString(i);
                    final String truncated = truncateValue(obj.opt(name), max);
                    if (truncated != null) {
                        // putting null for an empty string removes the entry
                        obj.put(name, truncated.equals("") ? null : truncated);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeText(203, 9, false, "", 16).intern(),
                    decodeText(219, 10, true, "", 21).intern(), e);
        }
    }

    private static void truncateArray(JSONArray array, int max) throws JSONException {
        for (int i = 0; i < array.length(); ++i) {
            final String truncated = truncateValue(array.opt(i), max);
            if (truncated != null) {
                array.put(i, truncated);
            }
        }
    }

    private static String truncateValue(Object value, int max) throws JSONException {
        if (value instanceof JSONObject) {
            truncateStrings((JSONObject) value, max);
            return null;
        } else if (value instanceof JSONArray) {
            truncateArray((JSONArray) value, max);
            return null;
        } else if (value instanceof String) {
            String stringValue = (String) value;
            return stringValue.length() <= max ? stringValue : new StringBuilder().append(stringValue.substring(0, max)).append(decodeText(204, 14, true, "", 14).intern()).toString();
        }

        return null;
    }

    public static Map<String, String> toStringMap(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        try {
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                map.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            return null;
        }
        return map;
    }

    /**
     * Builds the JSON record of a touch; a negative time
     * sets every value to -1.
     *
     * @return a {@link JSONObject}
     */
    public static JSONObject buildTouchRecord(int x, int y, long time, long elapsedRealtime) {
        JSONObject obj = new JSONObject();
        try {
            if (time <= -1) {
                      String firstKey = decodeText(240, 1, false, "", 1).intern();
                      obj.put(firstKey, -1);
                      String secondKey = decodeText(241, 1, false, "", 1).intern();
                      obj.put(secondKey, -1);
                      String thirdKey = decodeText(236, 1, true, "", 1).intern();
                      obj.put(thirdKey, -1);
                      obj.put(decodeText(237, 1, false, "", 1).intern(), -1);
            } else {
                      String firstKey = decodeText(240, 1, false, "", 1).intern();
                      obj.put(firstKey, x);
                      String secondKey = decodeText(241, 1, false, "", 1).intern();
                      obj.put(secondKey, y);
                      String thirdKey = decodeText(236, 1, true, "", 1).intern();
                      obj.put(thirdKey, time);
                      obj.put(decodeText(237, 1, false, "", 1).intern(), elapsedRealtime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeText(203, 9, false, "", 16).intern(),
                    decodeText(218, 7, true, "", 29).intern(), e);
        }
        return obj;
    }

    private static int shift = 120;

    private static String decodeText(int offset, int rotate, boolean reverse, String text,
                                     int length) {
        char[] charArray;
        if (text != null) {
                  charArray = text.toCharArray();
            } else {
                charArray = null;
            }

        char[] rotatedShifted = new char[length];
        for (int i = 0; i < length; i++) {
                  rotatedShifted[i] = (char) (charArray[i] + offset);
                  rotatedShifted[i] -= shift;
        }
        if (rotate > 0) {
                  char[] shiftedText = new char[length];
                  System.arraycopy(rotatedShifted, 0, shiftedText, 0, length);
                  System.arraycopy(shiftedText, 0, rotatedShifted, length - rotate, rotate);
                  System.arraycopy(shiftedText, rotate, rotatedShifted, 0, length - rotate);
            }
        char[] reversed;
        if (reverse) {
                  reversed = new char[length];
                  for (int i = 0; i < length; i++) {
                      reversed[i] = rotatedShifted[length - i - 1];
                  }
        } else {
                reversed = rotatedShifted;
            }
        return new String(reversed);
    }
}
