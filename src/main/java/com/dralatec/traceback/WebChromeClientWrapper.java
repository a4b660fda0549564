/*
 * Returns the WebChromeClient held inside an implementing client.
 */
package com.dralatec.traceback;

import android.webkit.WebChromeClient;

public interface WebChromeClientWrapper {
    WebChromeClient getWrappedWebChromeClient();
}
