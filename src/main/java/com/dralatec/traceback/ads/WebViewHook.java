/*
 * Wraps a WebView in a holder and installs a client that forwards page-finished and navigation
 * callbacks to a listener list. Listeners can be added and removed from any thread under the
 * instance lock. Each callback loops over a snapshot, so a listener that changes the list during
 * dispatch does not disturb the loop.
 */
package com.dralatec.traceback.ads;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/** Hooks a WebView's client and tells its listeners of page loads and navigations. */
public final class WebViewHook {
    private final WebViewHolder holder;
    private final List<WebViewEventListener> listeners = new ArrayList<>();

    private WebViewHook(WebView webView) {
        this.holder = new WebViewHolder(webView);
    }

    public static WebViewHook create(WebView webView, String name, boolean ignoreErrors) {
        final WebViewHook hook = new WebViewHook(webView);
        hook.holder.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Loops over a copy taken under the lock, so an add or remove during dispatch
                // cannot throw ConcurrentModificationException.
                for (WebViewEventListener listener : hook.copyListeners()) {
                    listener.onPageReady(view);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                for (WebViewEventListener listener : hook.copyListeners()) {
                    listener.onNavigate(view, request.getUrl().toString(), request.hasGesture());
                }
                // Returning false lets the WebView load the URL itself, so listeners are only told
                // of the navigation and can never cancel it.
                return false;
            }
        });
        return hook;
    }

    private synchronized List<WebViewEventListener> copyListeners() {
        return new ArrayList<>(listeners);
    }

    public synchronized void addListener(WebViewEventListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(WebViewEventListener listener) {
        listeners.remove(listener);
    }

    public WebView getView() {
        return holder.getWebView();
    }

    public Object getClient() {
        return holder.getWebViewClient();
    }

    public boolean isAttached() {
        WebView view = holder.getWebView();
        // False when the holder has no WebView, and also before the view is added to a window or
        // after it is removed from one.
        return view != null && view.isAttachedToWindow();
    }
}
