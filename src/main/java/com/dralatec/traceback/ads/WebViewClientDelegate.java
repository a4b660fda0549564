/*
 * Forwards WebView client callbacks to two clients. The delegate runs first on every callback, and
 * the wrapped client runs second when it is not null. For URL overrides, the load counts as
 * handled if either client returns true. The wrapped client stays reachable through
 * getWrappedWebViewClient.
 */
package com.dralatec.traceback.ads;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.WebViewClientWrapper;

/** Calls the added client, then the WebView's own one (the twin of WebChromeClientDelegate). */
public final class WebViewClientDelegate extends WebViewClient implements WebViewClientWrapper {
    private final WebViewClient wrapped;
    /**
     * Must not be null, because every callback calls it without a check.
     */
    private final WebViewClient delegate;

    public WebViewClientDelegate(WebViewClient wrapped, WebViewClient delegate) {
        this.wrapped = wrapped;
        this.delegate = delegate;
    }

    @Override
    public WebViewClient getWrappedWebViewClient() {
        return wrapped;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        delegate.onPageStarted(view, url, favicon);
        if (wrapped != null) {
            wrapped.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        delegate.onPageFinished(view, url);
        if (wrapped != null) {
            wrapped.onPageFinished(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The delegate is asked before the results are combined. Because the wrapped call comes
        // first in the expression and only the null check can skip it, both clients see every
        // navigation even when one of them returns true.
        boolean handled = delegate.shouldOverrideUrlLoading(view, request);
        return (wrapped != null && wrapped.shouldOverrideUrlLoading(view, request)) || handled;
    }
}
