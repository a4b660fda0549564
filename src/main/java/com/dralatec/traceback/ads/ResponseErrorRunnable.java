/*
 * Reports a non-success response to the batch's PayloadHandler on the main thread, passing a
 * message built from the status code and the response label.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

final class ResponseErrorRunnable extends SafeRunnable {
    private SendResponseHandler responder;
    private EventPayload payload;
    private int status;
    private String body;

    ResponseErrorRunnable(SendResponseHandler responder, EventPayload payload, int status, String body) {
        this.responder = responder;
        this.payload = payload;
        this.status = status;
        this.body = body;
    }

    @Override
    public final void safeRun() {
        // parent.handler is the PayloadHandler given to SendEventCallback; in ReportSink that is
        // DispatchCallback, whose onFailure clears the uploading flag without rescheduling.
        this.responder.parent.handler.onFailure(this.payload, decodeString("").intern() + this.status + decodeString("").intern() + this.body);
    }

    //region Obfuscation
    private static long keyMask = -353819447855648075L;
    private static String decodeString(String encryptedString) {
        char[] chars = encryptedString.toCharArray();
        // The first char is the key and is dropped from the output.
        char keyChar = chars[0];

        char[] output = new char[chars.length - 1];

        for (int index = 1; index < chars.length; ++index) {
            output[index - 1] = (char) ((int) (chars[index] ^ index * keyChar ^ keyMask));
        }

        return new String(output);
    } //endregion
}
