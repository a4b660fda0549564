/*
 * Runs as a `CallbackSafeRunnable` for the interstitial listener wrapper. It reads a destination
 * URL from the object returned by `access$7300`, when that object exists. It then passes the URL,
 * three other values taken from the integration and a decoded two-character label to
 * `access$8400`. `decodeString` decrypts int pairs with `BlowfishBlockCipher` and the same block
 * layout used elsewhere in the package.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.CallbackSafeRunnable;

final class FacebookIntegration$InterstitialListenerWrapper$3 extends CallbackSafeRunnable {
    private static int guardCounter = 0;
    private static int guardState = 1;
    private static int[] keyTable = new int[]{};
    private FacebookAdIntegration.InterstitialListenerWrapper wrapper;

    FacebookIntegration$InterstitialListenerWrapper$3(FacebookAdIntegration.InterstitialListenerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void safeRun() {
        // Stays null when `access$7300` returns null, and a null URL is still passed on to
        // `access$8400`.
        String str = null;
        if (FacebookAdIntegration.access$7300(this.wrapper.integration) != null) {
            int nextState = guardState + 55;
            guardCounter = nextState % 128;
            if (nextState % 2 != 0) {
                // `optString` receives null as its fallback value, so null is asked for when the
                // key is missing rather than an empty string.
                str = FacebookAdIntegration.access$7300(this.wrapper.integration).optString(this.wrapper.integration.EVENT_KEY_DESTINATION_URL, null);
                ((FacebookIntegration$InterstitialListenerWrapper$3) null).superHashCode();
            } else {
                str = FacebookAdIntegration.access$7300(this.wrapper.integration).optString(this.wrapper.integration.EVENT_KEY_DESTINATION_URL, null);
            }
            int nextCounter = guardCounter + 1;
            guardState = nextCounter % 128;
        }
        // The two ints form one block that decrypts to four chars, and length 2 keeps the first
        // two as the label.
        FacebookAdIntegration.access$8400(this.wrapper.integration, FacebookAdIntegration.access$7900(this.wrapper.integration), FacebookAdIntegration.access$7500(this.wrapper.integration), FacebookAdIntegration.access$7400(this.wrapper.integration), str, decodeString(new int[]{947651656, 598760518}, 2).intern());
    }

    private static String decodeString(int[] codes, int length) {
        int nextState = guardState + 63;
        guardCounter = nextState % 128;
        if (nextState % 2 != 0) {
        }
        char[] cipherBlock = new char[4];
        char[] plain = new char[(codes.length << 1)];
        // Cloned so that the in-place block work never touches the shared `keyTable`.
        int[] key = (int[]) keyTable.clone();
        int i = 0;
        while (true) {
            if (i < codes.length) {
                int nextCounter = guardCounter + 41;
                guardState = nextCounter % 128;
                if (nextCounter % 2 == 0) {
                }
                cipherBlock[0] = (char) (codes[i] >> 16);
                cipherBlock[1] = (char) codes[i];
                cipherBlock[2] = (char) (codes[i + 1] >> 16);
                cipherBlock[3] = (char) codes[i + 1];
                BlowfishBlockCipher.cryptBlock(cipherBlock, key, false);
                plain[i << 1] = cipherBlock[0];
                plain[(i << 1) + 1] = cipherBlock[1];
                plain[(i << 1) + 2] = cipherBlock[2];
                plain[(i << 1) + 3] = cipherBlock[3];
                i += 2;
            } else {
                return new String(plain, 0, length);
            }
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
