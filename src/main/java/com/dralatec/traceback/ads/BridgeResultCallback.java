/*
 * Handles the reply from preparing a BridgeContext and then makes the call that was waiting on it.
 * The reply is parsed as JSON. Two fields are copied into the context's header and footer, and
 * ready is set so that later CallRunnable runs go straight to the script call. The pending call is
 * then made through the host: its name is the header joined to the function name, and it carries
 * the original callback and arguments. JSON parse failures and script errors go to the original
 * callback as error text with a decoded prefix.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.JsCallback;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

final class BridgeResultCallback implements JsCallback {
    private CallRunnable outer;

    BridgeResultCallback(CallRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(String result) throws UnsupportedEncodingException {
        try {
            JSONObject obj = new JSONObject(result);
            // optString yields an empty string when the key is absent, so a reply missing a field
            // still marks the context ready.
            outer.context.header = obj.optString(decodeText(true, "", new int[]{}).intern());
            outer.context.footer = obj.optString(decodeText(false, "", new int[]{}).intern());
            outer.context.ready = true;

        } catch (JSONException e) {
            outer.callback.onError(decodeText(true, "", new int[]{}).intern() + result);
            // Returning here keeps the script call from running with a header that was never set.
            return;
        }

        outer.host.callScript(outer.callback, outer.context.header + decodeText(true, "", new int[]{}).intern() + outer.functionName, outer.args);
    }

    @Override
    public void onError(String error) throws UnsupportedEncodingException {
        outer.callback.onError(decodeText(false, "", new int[]{}).intern() + error);
    }

    private static char[] charTable = {};

    // Rebuilds a string from a slice of the char table: delta-decode, rotate, optionally reverse, then shift.
    private static String decodeText(boolean reverse, String text, int[] params) throws UnsupportedEncodingException {
        byte[] info = text != null ? text.getBytes("ISO-8859-1") : null;
        // params needs at least four entries, and begin plus length must fit inside charTable, or
        // arraycopy throws.
        int begin = params[0], length = params[1], transform = params[2], offset = params[3];
        char[] usedCharacters = new char[length];
        System.arraycopy(charTable, begin, usedCharacters, 0, length);

        if (info != null) {
            char[] decoded = new char[length];
            char previous = '\0';
            for (int counter = 0; counter < length; counter++) {
                // When text is not null it must have at least length bytes; each byte equal to 1
                // adds the low bit. For example, stored value 5 with flag 1 and previous 3 gives
                // 5*2+1-3 = 8.
                if (info[counter] == 1) {
                    decoded[counter] = (char) ((usedCharacters[counter] << 1) + 1 - previous);
                } else {
                    decoded[counter] = (char) ((usedCharacters[counter] << 1) - previous);
                }
                previous = decoded[counter];
            }

            usedCharacters = decoded;
        }

        if (offset > 0) {
            char[] copy = new char[length];
            System.arraycopy(usedCharacters, 0, copy, 0, length);
            // This rotates left by offset: with length 5 and offset 2, "abcde" becomes "cdeab".
            System.arraycopy(copy, 0, usedCharacters, length - offset, offset);
            System.arraycopy(copy, offset, usedCharacters, 0, length - offset);
        }

        if (reverse) {
            char[] reversedCharacters = new char[length];
            for (int counter = 0; counter < length; counter++) reversedCharacters[counter] = usedCharacters[length - counter - 1];
            usedCharacters = reversedCharacters;
        }

        if (transform > 0) {
            // This subtracts params[2], which is the same value as transform, from every char.
            for (int counter = 0; counter < length; counter++) usedCharacters[counter] -= params[2];
        }

        return new String(usedCharacters);
    }
}
