/*
 * Receives the reply to a settings fetch started by RemoteSettings.refresh and keeps the periodic
 * fetch going. A reply whose status is within 200 to 299 is logged, written to the owner's
 * settings cache with a timestamp and applied through setData. Other statuses go to onFailure,
 * which posts a retry after the owner's timeout unless the status is 403. After a reply in range,
 * the owner's callbacks are flushed and the next refresh is posted after the refresh interval.
 * Retries and refreshes run as a SettingsRetryTask on the owner's main-thread handler.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

/**
 * Payload handler for remote settings fetch responses.
 * <p>
 * On success it persists and applies the settings JSON, then schedules the next
 * refresh; on failure it schedules a retry unless the server answered 403.
 * </p>
 */
final class SettingsPayloadHandler implements PayloadHandler {

    private static boolean forwardCipher = true;
    private static char[] cipherTable = {};
    private static boolean reverseCipher = true;
    // Branch counters; counter stays even and index odd, so the failing guarded branches never run.
    private static int counter = 0;
    private static int index = 1;
    private static int cipherOffset = 22;

    /**
     * Package-visible so SettingsRetryTask can call refresh on it.
     */
    final RemoteSettings owner;

    SettingsPayloadHandler(RemoteSettings settings) {
        owner = settings;
    }

    @Override
    public final void onPayload(EventPayload payload) {
        counter = (index + 1) % 128;
        boolean regular = counter % 2 == 0;
        // Errors while reading, storing or applying the JSON are logged and not rethrown, so the
        // flush and the next refresh below still happen.
        try {
            int status = payload.getMeta().getCode();
            String message = payload.getMeta().getLabel();

            if (regular ? status < 200 : status < 31998) {
                onFailure(payload, message);
                return;
            }
            // The early return skips the flush and the refresh-interval schedule; onFailure posts
            // its own retry instead.
            if (status > 299) {
                onFailure(payload, message);
                return;
            }
            JSONObject json = payload.getJsonObject();

            LogUtils.LogDebug(decodeString(null, null, 127, "").intern(),
                    decodeString(null, null, 127, "").intern(),
                    json);

            // Stored before applying, so a RemoteSettings constructed later starts from this JSON
            // through loadCachedJson.
            owner.settingsCache.putWithTimestamp(decodeString(null, null, 127, "").intern(), json.toString());
            owner.setData(json);
        } catch (Exception e) {
            ErrorLogger.logError(decodeString(null, null, 127, "").intern(),
                    decodeString(null, null, 127, "").intern(), e, false);
        }
        // Runs even after an exception, so waiting callbacks still fire with whatever settings are
        // current.
        owner.flushCallbacks();
        scheduleRetry(owner.getRefreshInterval());
        index = (counter + 115) % 128;
    }

    @Override
    public final void onFailure(EventPayload payload, String errorMessage) {
        index = (counter + 99) % 128;
        int statusCode;
        if (payload != null) {
            statusCode = payload.getMeta().getCode();
        } else {
            statusCode = -1;
            counter = (index + 81) % 128;
        }
        String text = decodeString(null, null, 127, "").intern() + statusCode;
        LogUtils.LogError(decodeString(null, null, 127, "").intern(), text);

        // A 403 ends the loop because no retry is posted, so fetching resumes only if refresh is
        // called again.
        if (statusCode != 403) {
            counter = (index + 29) % 128;
            scheduleRetry(owner.getTimeout());
            if (counter % 2 != 0) {
                int trap = 65 / 0;
            }
        }
        index = (counter + 29) % 128;
    }

    /**
     * Locks the owner, the same monitor its synchronized methods use, while reading handler; with
     * no handler nothing is posted and the loop stops.
     */
    private void scheduleRetry(int delay) {
        synchronized (owner) {
            if (owner.handler != null) {
                owner.handler.postDelayed(new SettingsRetryTask(this), delay);
            }
        }
    }

    // Decodes an obfuscated string constant from the lookup table.
    private static String decodeString(int[] codes, String text, int shift, String label) {
        try {
            index = (counter + 87) % 128;
            byte[] bytes = label != null ? label.getBytes("") : null;

            char[] chars = text != null ? text.toCharArray() : null;

            char[] decoded = cipherTable;
            int offset = cipherOffset;

            if (forwardCipher) {
                char[] result = new char[bytes.length];
                int j = 0;
                while (j < bytes.length) {
                    result[j] = (char) (decoded[bytes[bytes.length - 1 - j] + shift] - offset);
                    j++;
                }
                return new String(result);
            }

            if (reverseCipher) {
                char[] result = new char[chars.length];
                int j = 0;
                while (j < chars.length) {
                    counter = (index + 103) % 128;
                    if (counter % 2 == 0) {
                        result[j] = (char) (decoded[chars[chars.length - 1 - j] - shift] - offset);
                        j++;
                    } else {
                        result[j] = (char) (decoded[chars[(chars.length << 0) - j] >> shift] / offset);
                        j += 36;
                    }
                }
                return new String(result);
            }

            char[] result = new char[codes.length];
            int j = 0;
            while (j < codes.length) {
                result[j] = (char) (decoded[codes[codes.length - 1 - j] - shift] - offset);
                j++;
            }
            return new String(result);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
