/*
 * Holds one process-wide WebViewConfig behind the class lock, so setConfig and getConfig see each
 * other's writes from any thread. Also reads a WebView's current clients.
 */
package com.dralatec.traceback.ads;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The WebView settings from the remote settings, and a WebView's current clients. */
public final class WebViewHelper {
    /**
     * Starts as a default config, so getConfig returns null only after setConfig is passed null.
     */
    private static WebViewConfig config = new WebViewConfig();

    public static synchronized void setConfig(WebViewConfig settings) {
        config = settings;
    }

    public static synchronized WebViewConfig getConfig() {
        return config;
    }

    /**
     * WebView.getWebViewClient and getWebChromeClient exist only from Android API level 26.
     */
    public static WebViewClient getWebViewClient(WebView webView) {
        return webView.getWebViewClient();
    }

    public static WebChromeClient getWebChromeClient(WebView webView) {
        return webView.getWebChromeClient();
    }
}
