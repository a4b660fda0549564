/*
 * Tears down the bridge's WebView on the main thread. It removes the Javascript interface, loads a
 * page, stops loading, clears history, child views and drawing cache, then destroys the WebView
 * and nulls the bridge's reference, so later script calls report lastError.
 */
package com.dralatec.traceback.ads;

import android.os.Build;

import com.dralatec.traceback.SafeRunnable;

final class WebViewDestroyTask extends SafeRunnable {

    private static int[] chunkKeys = {};
    private WebViewBridge owner;

    WebViewDestroyTask(WebViewBridge bridge) {
        this.owner = bridge;
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    @Override
    public void safeRun() {
        // Does nothing if creation failed or teardown already ran, so repeated destroy calls have
        // no further effect.
        if (owner.webView == null) {
            return;
        }

        owner.webView.removeJavascriptInterface(unscramble(new int[]{}, 13).intern());
        owner.webView.loadUrl(unscramble(new int[]{}, 11).intern());
        owner.webView.stopLoading();

        // freeMemory is called only below KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            owner.webView.freeMemory();
        }

        owner.webView.clearHistory();
        owner.webView.removeAllViews();
        owner.webView.destroyDrawingCache();
        owner.webView.destroy();
        owner.webView = null;
    }

    /**
     * Splits each pair of ints into four chars, high half first, and XTEA-decrypts that block with
     * a copy of chunkKeys. It then keeps only the first length chars.
     */
    private static String unscramble(int[] data, int length) {
        char[] c = new char[4];
        char[] s = new char[data.length << 1];
        int[] k = (int[]) chunkKeys.clone(); //NOSONAR
        for (int i = 0; i < data.length; i += 2) {
            c[0] = (char) (data[i] >> 16);
            c[1] = (char) data[i];
            c[2] = (char) (data[i + 1] >> 16);
            c[3] = (char) data[i + 1];
            XteaCipher.xteaBlock(c, k, false);
            s[i << 1] = c[0];
            s[(i << 1) + 1] = c[1];
            s[(i << 1) + 2] = c[2];
            s[(i << 1) + 3] = c[3];

        }
        return new String(s, 0, length);
    }
}
