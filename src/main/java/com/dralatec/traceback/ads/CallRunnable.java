/*
 * Carries one pending function call from BridgeContext.callFunction and runs it on the host's main
 * thread via safeRun. If the context is not ready, it posts a ScriptCallTask for the context's
 * name. That task gets a BridgeResultCallback, which fills the context from the reply and then
 * makes this same call. Once the context is ready, it calls the script directly with the header
 * joined to the function name. The fields stay package-visible so that BridgeResultCallback can
 * read the pending call from them.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

final class CallRunnable extends SafeRunnable {
    final JsCallback callback;
    final String functionName;
    final Object[] args;
    final BridgeContext context;
    final WebViewBridge host;

    CallRunnable(BridgeContext context, WebViewBridge host, JsCallback callback, String functionName, Object[] args) {
        super();
        this.context = context;
        this.host = host;
        this.callback = callback;
        this.functionName = functionName;
        this.args = args;
    }

    @Override
    public void safeRun() throws UnsupportedEncodingException {
        // Every call that runs before the first reply sets ready posts its own preparation task,
        // so the context may be prepared more than once.
        if (!context.ready) {
            host.runOnMainThread(new ScriptCallTask(
                    host,
                    context.name,
                    new BridgeResultCallback(this)));
        } else {
            host.callScript(
                    callback,
                    context.header + unscrambleText(true, "", new int[]{}).intern() + functionName,
                    args);
        }
    }

    /**
     * The table has a single entry, so a valid slice starts at 0 and has length 0 or 1.
     */
    private static char[] charTable = {'\u0017'};

    // Rebuilds a string from a slice of the char table: delta-decode, rotate, optionally reverse, then shift.
    private static String unscrambleText(boolean reverse, String text, int[] params) throws UnsupportedEncodingException {
        byte[] info = text != null ? text.getBytes("ISO-8859-1") : null;
        // Here too, params needs four entries, and begin plus length must lie within charTable.
        int begin = params[0], length = params[1], transform = params[2], offset = params[3];
        char[] usedCharacters = new char[length];
        System.arraycopy(charTable, begin, usedCharacters, 0, length);

        if (info != null) {
            char[] decoded = new char[length];
            char previous = '\0';
            for (int counter = 0; counter < length; counter++) {
                // Each flag byte equal to 1 adds one to the doubled value before the previous
                // decoded char is subtracted.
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
            // The first offset chars move to the end and the rest shift to the front.
            System.arraycopy(copy, 0, usedCharacters, length - offset, offset);
            System.arraycopy(copy, offset, usedCharacters, 0, length - offset);
        }

        if (reverse) {
            char[] reversedCharacters = new char[length];
            for (int counter = 0; counter < length; counter++) reversedCharacters[counter] = usedCharacters[length - counter - 1];
            usedCharacters = reversedCharacters;
        }

        // Only a positive transform shifts the chars down by that amount.
        if (transform > 0) {
            for (int counter = 0; counter < length; counter++) usedCharacters[counter] -= params[2];
        }

        return new String(usedCharacters);
    }
}
