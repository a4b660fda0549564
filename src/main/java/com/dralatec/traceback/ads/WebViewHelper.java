package com.dralatec.traceback.ads;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The WebView settings from the remote settings, and a WebView's current clients. */
public final class WebViewHelper {
    private static Settings2 config = new Settings2();

    public static synchronized void setConfig(Settings2 settings) {
        config = settings;
    }

    public static synchronized Settings2 getConfig() {
        return config;
    }

    public static WebViewClient getWebViewClient(WebView webView) {
        return webView.getWebViewClient();
    }

    public static WebChromeClient getWebChromeClient(WebView webView) {
        return webView.getWebChromeClient();
    }
}
