/*
 * Keeps weak references to one WebView and to the client wrappers installed on it, so holding this
 * object does not keep the view alive. setWebViewClient and setWebChromeClient each read the
 * view's current client and wrap it together with the new one in a delegate. They then install the
 * delegate on the view and record success in a flag. If the view has been collected or any step
 * throws, the flag is cleared and the error is logged without rethrowing.
 */
package com.dralatec.traceback.ads;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.WebChromeClientWrapper;
import com.dralatec.traceback.WebViewClientWrapper;

import java.lang.ref.WeakReference;

public final class WebViewHolder {
    private static final char KEY_0 = '\u5b9d';
    private static final char KEY_1 = '\ud963';
    private static final char KEY_2 = '\u5a62';
    private static final char KEY_3 = '\u14c6';

    /**
     * Cleared once nothing else holds the view, so every get() here may return null.
     */
    private WeakReference<WebView> webViewRef;
    /**
     * Null until setWebViewClient succeeds. Because this reference is weak, it can read as null
     * again later.
     */
    private WeakReference<WebViewClientWrapper> webViewClientRef;
    private WeakReference<WebChromeClientWrapper> chromeClientRef;
    private boolean webViewClientSet;
    private boolean webChromeClientSet;

    public WebViewHolder(WebView webView) {
        webViewRef = new WeakReference<>(webView);
    }

    public final WebView getWebView() {
        return webViewRef.get();
    }

    public final WebViewClientWrapper getWebViewClient() {
        WebViewClientWrapper client = null;
        if(webViewClientRef != null) {
            client = webViewClientRef.get();
        }

        return client;
    }

    public final void setWebViewClient(WebViewClient newValue) {
        WebView webView = webViewRef.get();
        if(webView != null) {
            try {
                // The existing client is fetched before the view's client is replaced below, and
                // it is handed to the delegate together with the new one.
                WebViewClient webViewClient = WebViewHelper.getWebViewClient(webView);
                WebViewClientDelegate client = new WebViewClientDelegate(webViewClient, newValue);
                // Stored weakly, so getWebViewClient returns null once the delegate is gone.
                webViewClientRef = new WeakReference<WebViewClientWrapper>(client);
                webView.setWebViewClient(client);
                webViewClientSet = true;
            } catch(Exception ex) {
                ErrorLogger.logError(
                        decode("").intern(),
                        decode("").intern(),
                        ex,
                        false
                );
                // A failure anywhere in the try leaves the flag false, even one thrown after the
                // reference was already stored.
                webViewClientSet = false;
            }
        } else {
            // The view was collected, so nothing is installed and the flag reports failure.
            webViewClientSet= false;
        }
    }

    public final void setWebChromeClient(WebChromeClient newValue) {
        WebView webView = webViewRef.get();
        if(webView != null) {
            try {
                WebChromeClient webChromeClient = WebViewHelper.getWebChromeClient(webView);
                // Same steps as the WebViewClient path, tracked through chromeClientRef and
                // webChromeClientSet.
                WebChromeClientDelegate client = new WebChromeClientDelegate(webChromeClient, newValue);
                chromeClientRef = new WeakReference<WebChromeClientWrapper>(client);
                webView.setWebChromeClient(client);
                webChromeClientSet = true;
            } catch(Exception ex) {
                ErrorLogger.logError(
                        decode("").intern(),
                        decode("").intern(),
                        ex,
                        false
                );
                webChromeClientSet = false;
            }
        } else {
            webChromeClientSet= false;
        }
    }

    /**
     * Reflects only the most recent setWebViewClient attempt.
     */
    public final boolean isWebViewClientSet() {
        return webViewClientSet;
    }

    // Decodes an obfuscated string literal two chars at a time; the first decoded char holds the length.
    private static String decode(String encoded) {
        char[] input = encoded != null ? encoded.toCharArray() : null;
        // The output has the same length as the input. Pairs are read at i and i + 1, so the input
        // length must be even.
        char[] output = new char[input.length];
        char[] pair = new char[2];
        int i = 0;
        while(i < input.length) {
            pair[0] = input[i];
            pair[1] = input[i + 1];
            // Each pair is decrypted in place with the four fixed keys before it is copied out.
            CharPairCipher.decrypt(pair, KEY_0, KEY_1, KEY_2, KEY_3);
            output[i] = pair[0];
            output[i + 1] = pair[1];
            i += 2;
        }
        // The decoded char at index 0 is the length. For example, if output[0] is 5, characters 1
        // through 5 form the result.
        return new String(output, 1, output[0]);
    }
}
