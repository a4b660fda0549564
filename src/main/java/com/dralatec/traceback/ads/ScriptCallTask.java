/*
 * Runs one script call on the main thread. It registers the caller's callback in the bridge's
 * callback map under a fresh random id, then loads the script that WebViewBridge.buildScriptCall
 * builds for that id. If no WebView exists, the entry is removed again and the callback gets an
 * error built from the bridge's lastError.
 */
package com.dralatec.traceback.ads;

import android.text.TextUtils;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Executes a Scripted call on the WebView context
 */
final class ScriptCallTask extends SafeRunnable {

    private static long key = -1515139044260409413L;
    private WebViewBridge owner;
    private String script;
    private JsCallback callback;

    ScriptCallTask(final WebViewBridge bridge, final String func, final JsCallback cb) {
        this.owner = bridge;
        this.script = func;
        this.callback = cb;
    }

    @Override
    public void safeRun() throws UnsupportedEncodingException {
        // An empty or null script registers nothing, and the callback is never called.
        if (TextUtils.isEmpty(script)) {
            return;
        }

        String uuid = UUID.randomUUID().toString();
        owner.callbacks.put(uuid, callback);

        if (owner.webView != null) {
            owner.webView.loadUrl(decodeText("").intern() + WebViewBridge.buildScriptCall(uuid, script));
        } else {
            owner.callbacks.remove(uuid);
            callback.onError(decodeText("").intern() + owner.lastError);
        }
    }

    private static String decodeText(String next) {
        // The first char is the key; each later char is XORed with its position times that key and
        // with the static key.
        char k = next.toCharArray()[0];
        char[] c = next.toCharArray();
        char[] newC = new char[c.length - 1];
        for (int i = 1; i < c.length; ++i) {
            newC[i - 1] = (char) (c[i] ^ i * k ^ key);
        }
        return new String(newC);
    }
}
