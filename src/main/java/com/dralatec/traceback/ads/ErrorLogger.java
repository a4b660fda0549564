/*
 * Every method writes to LogUtils; logErrorDetailed with send set, and logErrorWithData always,
 * also post an sdk_error event through the AdEventHandler given to setListener. Until a handler is
 * set, such reports are dropped without notice.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

/** Logs the SDK's errors and, once the ad event handler is set, reports those marked to be sent as events. */
public final class ErrorLogger {
    static final String ERROR_EVENT = "sdk_error";
    /**
     * Static and not volatile; report reads it once into a local.
     */
    private static AdEventHandler listener;

    public static void setListener(AdEventHandler handler) {
        listener = handler;
    }

    public static void logError(String tag, String message, Throwable error, boolean send) {
        // Not shown to the app's developer.
        logErrorDetailed(tag, message, error, send, false);
    }

    /** {@code visible}: the app's developer is meant to see it. */
    public static void logErrorDetailed(String tag, String message, Throwable error, boolean send, boolean visible) {
        if (visible) {
            LogUtils.ExtLogError(tag, message);
        }
        LogUtils.LogError(tag, message, error);
        if (send) {
            report(tag, message, null, error, null);
        }
    }

    public static void logErrorWithData(String tag, String message, String detail, Throwable error, JSONObject data) {
        // The detail is joined with a space, so a null detail shows as "null".
        LogUtils.LogError(tag, message + " " + detail, error);
        report(tag, message, detail, error, data);
    }

    public static void logMessage(String tag, String message, String detail, Throwable error) {
        LogUtils.LogError(tag, message + " " + detail, error);
    }

    public static void logInfo(String tag, String message, String detail, String extra) {
        LogUtils.LogDebug(tag, message + " " + detail + " " + extra);
    }

    private static void report(String tag, String message, String detail, Throwable error, JSONObject data) {
        // The local copy keeps the null check and the post on the same handler.
        AdEventHandler handler = listener;
        if (handler == null) {
            return;
        }
        try {
            // Copies the caller's data through its string form, so the keys added below leave the
            // caller's object unchanged.
            JSONObject event = data != null ? new JSONObject(data.toString()) : new JSONObject();
            // putOpt skips a null detail, so events from logErrorDetailed carry no detail key.
            event.put("tag", tag).put("message", message).putOpt("detail", detail);
            if (error != null) {
                event.put("error", error.toString());
            }
            handler.postAdEvent(ERROR_EVENT, event);
        } catch (Exception e) {
            LogUtils.LogError(tag, message, e);
        }
    }
}
