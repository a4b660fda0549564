/*
 * Runs one dispatch pass of a ReportSink when posted to a handler, and logs any throwable the pass
 * raises.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

final class DispatchRunnable extends SafeRunnable {
    private ReportSink sink;

    DispatchRunnable(ReportSink sink) {
        this.sink = sink;
    }

    @Override
    public final void safeRun() {
        try {
            sink.dispatchEvents();
        } catch (Throwable e) {
            LogUtils.LogError(decodeString("").intern(), decodeString("").intern(), e);
            // Without clearing the flag here, a pass that threw after setting it would leave every
            // later dispatchEvents call skipping the upload.
            sink.setUploading(false);
        }

    }

    //region Obfuscation
    private static long keyMask = 5713479306722013391L;
    private static String decodeString(String encryptedString) {
        char[] chars = encryptedString != null ? encryptedString.toCharArray() : null;
        // The first char is only the key and is dropped from the output.
        char keyChar = chars[0];

        char[] output = new char[chars.length - 1];

        for (int index = 1; index < chars.length; ++index) {
            output[index - 1] = (char) ((int) (chars[index] ^ index * keyChar ^ keyMask));
        }

        return new String(output);
    } //endregion
}
