/*
 * Wraps a WebChromeClient so that a second client, the delegate, sees each WebView callback before
 * the real handler does. Every override first calls the delegate, discards its return value and
 * logs any Exception it throws through ErrorLogger. It then forwards the same arguments to the
 * wrapped client, or to WebChromeClient's own implementation when none was given, and returns that
 * result. Log messages are rebuilt on demand by decode from a char table that the static
 * initializer fills once at class load. The delegate therefore observes every outcome but never
 * decides one.
 */
package com.dralatec.traceback.ads;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.dralatec.traceback.WebChromeClientWrapper;

import java.nio.ByteBuffer;

/**
 * Forwards every callback to the delegate first (logging anything it throws),
 * then lets the wrapped client, or the default implementation, handle it.
 */
public final class WebChromeClientDelegate extends WebChromeClient implements WebChromeClientWrapper {
    /**
     * XOR mask used by decode, where each output char is mixed with its index times this value, so
     * changing it changes every decoded message.
     */
    private static long decodeKey = -3836730607729697952L;
    /**
     * Table of 1013 chars that decode slices by offset and length. The highest slice read, length
     * 38 at offset 975, ends exactly at index 1012.
     */
    private static char[] encodedChars;
    /**
     * Client whose answers are returned to WebView. It may be null, in which case each callback
     * falls back to the base WebChromeClient behaviour.
     */
    private WebChromeClient wrapped;
    /**
     * Observer called first on each callback, with its results ignored and its exceptions only
     * logged. If it is null, each call throws NullPointerException, which is caught and logged
     * like any other failure, so forwarding still happens.
     */
    private WebChromeClient delegate;

    /**
     * Stores both clients as given without checks, so the null rules described on the fields apply
     * from the first callback.
     */
    public WebChromeClientDelegate(WebChromeClient wrapped, WebChromeClient delegate) {
        this.wrapped = wrapped;
        this.delegate = delegate;
    }

    static {
        // Views the ISO-8859-1 bytes as 16-bit chars, two bytes per char in ByteBuffer's default
        // big-endian order, and copies 1013 of them into the table.
        try {
            char[] chars = new char[1013];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 1013);
            encodedChars = chars;
        } catch (Throwable thrown) {
            // Any failure is rethrown unchanged, so class initialisation fails instead of leaving
            // encodedChars null for decode to hit later.
            throw rethrow(thrown);
        }
    }

    @Override
    public final WebChromeClient getWrappedWebChromeClient() {
        return wrapped;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // The delegate goes first so it sees the value before the wrapped client acts. Catching
        // Exception keeps a failing delegate from stopping the forward below, while Errors still
        // propagate.
        try {
            this.delegate.onProgressChanged(view, newProgress);
        } catch (Exception e) {
            // Every log call passes the same first string, decoded from the first 31 table chars,
            // plus a second string from its own slice. intern() makes repeated decodes of one
            // slice share a single instance.
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(38, '\0', 31).intern(), e, false);
        }

        // A null wrapped client means none was supplied, so the base class behaviour stands in.
        if (this.wrapped != null) {
            this.wrapped.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        try {
            this.delegate.onReceivedTitle(view, title);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(36, '\0', 69).intern(), e, false);
        }

        if (this.wrapped != null) {
            this.wrapped.onReceivedTitle(view, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        try {
            this.delegate.onReceivedIcon(view, icon);
        } catch (Exception e) {
            // A nonzero key char is XORed into every char of this slice, whereas slices decoded
            // with '\0' depend only on the index mask.
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(35, '\u7876', 105).intern(), e, false);
        }

        if (this.wrapped != null) {
            this.wrapped.onReceivedIcon(view, icon);
        } else {
            super.onReceivedIcon(view, icon);
        }
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        try {
            this.delegate.onReceivedTouchIconUrl(view, url, precomposed);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(43, '\u134a', 140).intern(), e, false);
        }

        if (this.wrapped != null) {
            this.wrapped.onReceivedTouchIconUrl(view, url, precomposed);
        } else {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        try {
            this.delegate.onShowCustomView(view, callback);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(37, '\u0b6c', 183).intern(), e, false);
        }

        if (this.wrapped != null) {
            this.wrapped.onShowCustomView(view, callback);
        } else {
            super.onShowCustomView(view, callback);
        }
    }

    @Deprecated
    @Override
    public final void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        try {
            // This deprecated overload uses the same log slice (length 37 at offset 183) as the
            // two-argument form, so failures in either overload log the same message.
            this.delegate.onShowCustomView(view, requestedOrientation, callback);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(37, '\u0b6c', 183).intern(), e, false);
        }

        if (this.wrapped != null) {
            this.wrapped.onShowCustomView(view, requestedOrientation, callback);
        } else {
            super.onShowCustomView(view, requestedOrientation, callback);
        }
    }

    @Override
    public final void onHideCustomView() {
        try {
            this.delegate.onHideCustomView();
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(37, '\ub67d', 220).intern(), e, false);
        }

        if (this.wrapped != null) {
            this.wrapped.onHideCustomView();
        } else {
            super.onHideCustomView();
        }
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        try {
            // The delegate's boolean is dropped, and the same resultMsg reaches both the delegate
            // and the handler below.
            this.delegate.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(35, '\u577f', 257).intern(), e, false);
        }

        if (this.wrapped != null) {
            // Only this result, or the base class's, tells WebView whether a window was created.
            return this.wrapped.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onRequestFocus(WebView view) {
        try {
            this.delegate.onRequestFocus(view);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(35, '\u020e', 292).intern(), e, false);
        }

        if (this.wrapped != null) {
            this.wrapped.onRequestFocus(view);
        } else {
            super.onRequestFocus(view);
        }
    }

    @Override
    public final void onCloseWindow(WebView window) {
        try {
            this.delegate.onCloseWindow(window);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(34, '\0', 327).intern(), e, false);
        }

        if (this.wrapped != null) {
            this.wrapped.onCloseWindow(window);
        } else {
            super.onCloseWindow(window);
        }
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
            // Returning true from the delegate does not suppress the dialog, because only the
            // value from the wrapped client or base class reaches WebView.
            this.delegate.onJsAlert(view, url, message, result);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(30, '\u055b', 361).intern(), e, false);
        }

        if (this.wrapped != null) {
            return this.wrapped.onJsAlert(view, url, message, result);
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        try {
            this.delegate.onJsConfirm(view, url, message, result);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(32, '\u0820', 391).intern(), e, false);
        }

        if (this.wrapped != null) {
            return this.wrapped.onJsConfirm(view, url, message, result);
        }
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            // The delegate and the handler below receive the same JsPromptResult object.
            this.delegate.onJsPrompt(view, url, message, defaultValue, result);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(31, '\uc9ab', 423).intern(), e, false);
        }

        if (this.wrapped != null) {
            return this.wrapped.onJsPrompt(view, url, message, defaultValue, result);
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        try {
            this.delegate.onJsBeforeUnload(view, url, message, result);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(37, '\uba8d', 454).intern(), e, false);
        }

        if (this.wrapped != null) {
            return this.wrapped.onJsBeforeUnload(view, url, message, result);
        }
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Deprecated
    @Override
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        try {
            // Both clients receive the same QuotaUpdater instance.
            this.delegate.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(44, '\uf036', 491).intern(), e, false);
        }

        if (this.wrapped != null) {
            this.wrapped.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        } else {
            super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }
    }

    @Deprecated
    @Override
    public final void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        try {
            this.delegate.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(45, '\0', 535).intern(), e, false);
        }

        if (this.wrapped != null) {
            this.wrapped.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
        } else {
            super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
        }
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        try {
            // The same origin and GeolocationPermissions.Callback are handed to the delegate and
            // then to the handler below.
            this.delegate.onGeolocationPermissionsShowPrompt(origin, callback);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(55, '\u77a7', 580).intern(), e, false);
        }

        if (this.wrapped != null) {
            this.wrapped.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public final void onGeolocationPermissionsHidePrompt() {
        try {
            this.delegate.onGeolocationPermissionsHidePrompt();
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(55, '\0', 635).intern(), e, false);
        }

        if (this.wrapped != null) {
            this.wrapped.onGeolocationPermissionsHidePrompt();
        } else {
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        try {
            // The same PermissionRequest object is passed on after the delegate has seen it.
            this.delegate.onPermissionRequest(request);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(40, '\0', 690).intern(), e, false);
        }

        if (this.wrapped != null) {
            this.wrapped.onPermissionRequest(request);
        } else {
            super.onPermissionRequest(request);
        }
    }

    @Override
    public final void onPermissionRequestCanceled(PermissionRequest request) {
        try {
            this.delegate.onPermissionRequestCanceled(request);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(48, '\u31d7', 730).intern(), e, false);
        }

        if (this.wrapped != null) {
            this.wrapped.onPermissionRequestCanceled(request);
        } else {
            super.onPermissionRequestCanceled(request);
        }
    }

    @Deprecated
    @Override
    public final boolean onJsTimeout() {
        try {
            // The delegate's boolean is discarded like every other delegate result.
            this.delegate.onJsTimeout();
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(32, '\u22ff', 778).intern(), e, false);
        }

        if (this.wrapped != null) {
            return this.wrapped.onJsTimeout();
        }
        return super.onJsTimeout();
    }

    @Deprecated
    @Override
    public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
        try {
            this.delegate.onConsoleMessage(message, lineNumber, sourceID);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(37, '\ud8c0', 810).intern(), e, false);
        }

        if (this.wrapped != null) {
            this.wrapped.onConsoleMessage(message, lineNumber, sourceID);
        } else {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        try {
            // Shares its log slice (length 37 at offset 810) with the deprecated three-argument
            // overload.
            this.delegate.onConsoleMessage(consoleMessage);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(37, '\ud8c0', 810).intern(), e, false);
        }

        if (this.wrapped != null) {
            return this.wrapped.onConsoleMessage(consoleMessage);
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        try {
            // The delegate's Bitmap is discarded, and only the poster from the wrapped client or
            // base class is returned to WebView.
            this.delegate.getDefaultVideoPoster();
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(42, '\0', 847).intern(), e, false);
        }

        if (this.wrapped != null) {
            return this.wrapped.getDefaultVideoPoster();
        }
        return super.getDefaultVideoPoster();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        try {
            // As with the poster, any View the delegate builds here is discarded rather than
            // shown.
            this.delegate.getVideoLoadingProgressView();
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(48, '\0', 889).intern(), e, false);
        }

        if (this.wrapped != null) {
            return this.wrapped.getVideoLoadingProgressView();
        }
        return super.getVideoLoadingProgressView();
    }

    @Override
    public final void getVisitedHistory(ValueCallback<String[]> callback) {
        try {
            // Both clients receive the same ValueCallback.
            this.delegate.getVisitedHistory(callback);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(38, '\0', 937).intern(), e, false);
        }

        if (this.wrapped != null) {
            this.wrapped.getVisitedHistory(callback);
        } else {
            super.getVisitedHistory(callback);
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        try {
            // A true result from the delegate is not honoured. The flag telling WebView that
            // filePathCallback will be used comes only from the wrapped client or base class.
            this.delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        } catch (Exception e) {
            ErrorLogger.logError(decode(31, '\0', 0).intern(), decode(38, '\u1e34', 975).intern(), e, false);
        }

        if (this.wrapped != null) {
            return this.wrapped.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    // Decodes a string of the given length from the encoded table at the given offset.
    private static String decode(int length, char key, int offset) {
        // offset plus length must not exceed 1013 or the table read throws
        // ArrayIndexOutOfBoundsException. A length of 0 returns an empty string.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Because * binds tighter than ^, i * decodeKey is computed as a long and XORed with
            // the table char and the key, and the casts keep only the low 16 bits. For example, at
            // i = 0 the mask is zero, so the first char is just the table char XOR key.
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
