/*
 * Runs one request in the background and sends its outcome to the main thread. If the network is
 * down, it registers an EntryTask$2 retry listener. Otherwise it calls the factory and posts
 * EntryTask$3 for a payload, EntryTask$1 for null, or EntryTask$4 with the exception message.
 */
package com.dralatec.traceback.ads;

import android.os.AsyncTask;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.integrations.chartboost.CipherMixer;

final class EntryTask extends AsyncTask<Object, Object, Object> {

    /**
     * Mixed into every output character of decrypt together with the rolling state.
     */
    private static char xorKey = '\uc0aa';

    final EntryStore store;

    EntryTask(EntryStore store) {
        this.store = store;
    }

    @Override
    protected Object doInBackground(Object... args) {
        // The handler must come first and the factory second; any other order fails these casts
        // with ClassCastException.
        final PayloadHandler handler = (PayloadHandler) args[0];
        final EntryStore.EntryFactory factory = (EntryStore.EntryFactory) args[1];
        if (!(store.networkReceiver.isConnected())) {
            // Not ready yet: run the task again once the receiver calls back
            store.networkReceiver.addListener(new EntryTask$2(this, handler, factory));
            return null;
        }
        // Every branch returns null, so results reach the handler only through the posted
        // runnables.
        try {
            final EventPayload payload = factory.create();
            if (payload != null) {
                String bodyString = HttpClientUtil.bodyOf(payload);

                LogUtils.LogDebug(EntryStore.TAG, decrypt("", 0, "\0\0\0\0", "", '\0').intern() + bodyString);
                MainThread2.runOnMainThread(new EntryTask$3(this, handler, payload));
                return null;
            }
            MainThread2.runOnMainThread(new EntryTask$1(this, payload, handler));
            return null;
        } catch (Exception e) {
            String reason = decrypt("", 0, "\0\0\0\0", "", '\u0131').intern() + e.getLocalizedMessage();
            MainThread2.runOnMainThread(new EntryTask$4(this, handler, reason));
            return null;
        }
    }

    // Decodes an obfuscated string constant with a rolling key state.
    private static String decrypt(String state, int offset, String key, String data, char mask) {
        char[] dataChars = (char[]) ((data != null) ? data.toCharArray() : data);
        char[] keyChars = (char[]) ((key != null) ? key.toCharArray() : key);
        char[] stateChars = (char[]) ((state != null) ? state.toCharArray() : state);
        char[] mixedState = (char[]) stateChars.clone();
        char[] mixedKey = (char[]) keyChars.clone();
        // The mask is XORed into the first state character and the offset is added to the third
        // key character before mixing starts.
        mixedState[0] ^= mask;
        mixedKey[2] += (char) offset;
        int length = dataChars.length;
        char[] out = new char[length];

        for (int k = 0; k < length; k++) {
            // The state advances once per character, so each output depends on all earlier steps.
            // Character k is XORed with state slot (k+3)%4: slot 3 at k=0, slot 0 at k=1.
            CipherMixer.mixBlock(mixedState, mixedKey, k);
            out[k] = (char) (dataChars[k] ^ mixedState[(k + 3) % 4] ^ xorKey);
        }

        return (String) (new String(out));

    }
}
