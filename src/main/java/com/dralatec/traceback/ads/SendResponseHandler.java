/*
 * Turns the server's response to one batch upload into queue cleanup and callbacks. A 2xx code
 * deletes every record of the batch from the sink's queue and reports success to the batch
 * PayloadHandler; a 403 also posts each failed listener, and any non-2xx code reports an error,
 * leaving the records queued for a later pass. Each report to the PayloadHandler is posted to the
 * main thread.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

final class SendResponseHandler implements PayloadHandler {

    final SendEventCallback parent;


    SendResponseHandler(SendEventCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onPayload(EventPayload payload) throws UnsupportedEncodingException {
        boolean success = false;
        int code = payload.getMeta().getCode();
        String message = payload.getMeta().getLabel();

        // Only codes 200 to 299 count as success; 403 and other codes reach the error report
        // below.
        if (code >= 200 && code <= 299) {
            success = true;
            LogUtils.LogDebug(decodeBytes(false, "", new int[]{}).intern(), decodeBytes(false, "", new int[]{}).intern(), this.parent.array);
        } else if (code == 403) {
            // Walked under the sink lock so addFailedListener cannot change the list mid-walk.
            synchronized (this.parent.sink) {
                Iterator listenerIterator = this.parent.sink.failedListeners.iterator();

                while (listenerIterator.hasNext()) {
                    CompletionCallback retry = (CompletionCallback) listenerIterator.next();

                    SafeRunnable runnable = new ForbiddenRetryRunnable(this, retry);
                    MainThread2.runOnMainThread(runnable);
                }
            }
        } else {
            LogUtils.LogDebug(decodeBytes(false, "", new int[]{}).intern(), decodeBytes(false, "", new int[]{}).intern() + code + decodeBytes(false, "", new int[]{}).intern() + message);
        }

        if (success) {
            Iterator pendingIterator = this.parent.pending.iterator();

            while (pendingIterator.hasNext()) {
                RecordEntry obj = (RecordEntry) pendingIterator.next();
                // Records are deleted only on success, so a failed batch is sent again on a later
                // pass.
                this.parent.sink.eventQueue.removeEntry(obj.getRecord());
            }

            SafeRunnable runnable = new ResponseSuccessRunnable(this, payload);
            MainThread2.runOnMainThread(runnable);
        } else {
            SafeRunnable runnable = new ResponseErrorRunnable(this, payload, code, message);
            MainThread2.runOnMainThread(runnable);
        }

    }


    @Override
    public final void onFailure(EventPayload payload, String message) {
        // On a transport failure the records stay queued and the handler's onFailure runs on the
        // main thread.
        SafeRunnable runnable = new ResponseFailureRunnable(this, payload, message);
        MainThread2.runOnMainThread(runnable);
    }


    //region Obfuscation
    private static char[] keyChars = {};

    /**
     * Builds params[1] chars starting at keyChars[params[0]]; params[2] and params[3] select a
     * subtraction and a rotation.
     */
    private static String decodeBytes(boolean reverse, String seedString, int[] params) throws UnsupportedEncodingException {
        byte[] seedBytes = seedString != null ? seedString.getBytes("") : null;
        int keyOffset = params[0];
        int length = params[1];
        int shiftFiller = params[2];
        int letter = params[3];

        char[] working = new char[length];
        System.arraycopy(SendResponseHandler.keyChars, keyOffset, working, 0, length);

        char[] output;

        // With a seed, each char becomes twice the working char, plus 1 when the seed byte is 1,
        // minus the previous output char; the seed needs at least length bytes.
        if (seedBytes != null) {
            output = new char[length];
            char first = 0;

            for (int i = 0; i < length; ++i) {
                if (seedBytes[i] == 1) {
                    output[i] = (char) ((working[i] << 1) + 1 - first);
                } else {
                    output[i] = (char) ((working[i] << 1) - first);
                }

                first = output[i];
            }
        } else {
            output = working;
        }

        // rotate left by the given count
        if (letter > 0) {
            // For length 5 and letter 2, "abcde" becomes "cdeab".
            char[] result = new char[length];
            System.arraycopy(output, 0, result, 0, length);
            System.arraycopy(result, 0, output, length - letter, letter);
            System.arraycopy(result, letter, output, 0, length - letter);
        }

        char[] buffer;

        if (reverse) {
            buffer = new char[length];
            int i = 0;

            while (i < length) {
                buffer[i] = output[length - i - 1];
                ++i;
            }
        } else {
            buffer = output;
        }

        if (shiftFiller > 0) {
            for (int i = 0; i < length; ++i) {
                // Subtracts params[2] from every char after any rotation and reversal.
                buffer[i] = (char) (buffer[i] - params[2]);
            }
        }

        return new String(buffer);
    }
    //endregion
}
