/*
 * Callbacks for a watched WebView: page ready, navigation with whether a user gesture began it,
 * URL loads and chrome messages.
 */
package com.dralatec.traceback.ads;

import android.webkit.WebView;

public interface WebViewEventListener {
    void onPageReady(WebView webView);

    void onNavigate(WebView webView, String url, boolean userGesture);

    void onUrlLoad(WebView webView, String event, String payload);

    void onChromeMessage(WebView webView, String message);
}
