/*
 * Returns the WebViewClient held inside an implementing client.
 */
package com.dralatec.traceback;

import android.webkit.WebViewClient;

public interface WebViewClientWrapper {
    WebViewClient getWrappedWebViewClient();
}
