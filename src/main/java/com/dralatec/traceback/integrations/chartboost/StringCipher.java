package com.dralatec.traceback.integrations.chartboost;

// Key-stream step of DelegateWrapper's string decoder; it decodes nothing: it leaves the key and state as they are.
final class StringCipher {
    static void step(char[] key, char[] state, int index) {
    }
}
