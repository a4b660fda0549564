/*
 * Holds one network's script with its name and runs it in a given WebView; with a null script
 * inject does nothing.
 */
package com.dralatec.traceback.ads;

import android.webkit.WebView;

/** Runs a network's script in a WebView. */
public final class ScriptInjector {
    private final String js;
    private final String name;

    public ScriptInjector(String js, String name) {
        this.js = js;
        this.name = name;
    }

    public void inject(WebView webView) {
        if (js != null) {
            // The null callback discards the script's result; Android requires WebView calls on
            // the UI thread.
            webView.evaluateJavascript(js, null);
        }
    }
}
