package com.dralatec.traceback.ads;

import android.webkit.JavascriptInterface;

/** The bridge's script calls back here with each call's id and result. */
final class JsInterface {
    final WebViewBridge bridge;

    JsInterface(WebViewBridge bridge) {
        this.bridge = bridge;
    }

    @JavascriptInterface
    public void onResult(String uuid, String result) {
        // Bridge calls arrive on a WebView background thread, so the result is moved to the main
        // thread.
        bridge.runOnMainThread(new JsResultTask(this, uuid, result));
    }
}
