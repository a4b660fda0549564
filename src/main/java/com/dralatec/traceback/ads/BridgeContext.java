/*
 * Holds one named script context on a WebViewBridge and routes calls into it. callFunction wraps
 * each call in a CallRunnable and posts it to the host's main thread. There, the context is
 * prepared until ready is set, and then the named function is called. BridgeResultCallback fills
 * header and footer and sets ready. toString joins header and footer with decoded separator text.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;

public final class BridgeContext implements JsContext {
    private static int[] keyTable = {};
    private WebViewBridge host;
    String name;
    String header;
    String footer;
    boolean ready;

    public BridgeContext(WebViewBridge host, String name) {
        this.host = host;
        this.name = name;
    }

    @Override
    public String toString() {
        return decodeText(new int[]{}, 10).intern() + header + decodeText(new int[]{}, 1).intern() + footer
                + decodeText(new int[]{}, 1).intern();
    }

    @Override
    public void callFunction(JsCallback callback, String functionName, Object... args) {
        WebViewBridge h = this.host;
        // With no host the call is skipped, and the callback never hears back.
        if (h != null) {
            h.runOnMainThread(new CallRunnable(this, h, callback, functionName, args));
        }
    }

    // Each pair of ints holds four packed chars that are decrypted block by block with the key table.
    private static String decodeText(int[] data, int length) {
        char[] block = new char[4];
        // Each int yields two chars, so four ints give eight output slots; length must not exceed
        // that.
        char[] output = new char[data.length << 1];
        // A copy is used so that whatever transform does to the keys leaves the shared static
        // table unchanged.
        int[] keys = keyTable.clone();
        for (int index = 0; index < data.length; index += 2) {
            block[0] = (char) (data[index] >> 16);
            block[1] = (char) data[index];
            block[2] = (char) (data[index + 1] >> 16);
            block[3] = (char) data[index + 1];
            CharBlockCipher.transform(block, keys, false);
            output[index << 1] = block[0];
            output[(index << 1) + 1] = block[1];
            output[(index << 1) + 2] = block[2];
            output[(index << 1) + 3] = block[3];
        }
        return new String(output, 0, length);
    }

}
