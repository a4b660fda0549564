/*
 * Reports a failed request on the main thread. safeRun reads the response code from the payload's
 * meta when a payload exists, appends it to a fixed message, and passes both to handler.onFailure.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.SafeRunnable;

final class EntryTask$1 extends SafeRunnable {

    private PayloadHandler handler;
    private EventPayload payload;
    private EntryTask task;

    EntryTask$1(EntryTask task, EventPayload payload, PayloadHandler handler){
        this.task = task;
        this.payload = payload;
        this.handler = handler;
    }

    @Override
    public void safeRun() throws Exception {
        // The code stays -1 when payload is null. EntryTask creates this class only after the
        // factory returned null, so the code reported there is -1.
        int statusCode = -1;
        if (null != payload) {
            statusCode = payload.getMeta().getCode();
        }
        handler.onFailure(payload, decrypt(259, 47, true, "", 69).intern() + statusCode);
    }

    // Decodes an obfuscated string constant: shift, rotate, optionally reverse.
    private static String decrypt(int _pi, int _pm, boolean _pd, String _c, int _l) {
        char[] _cl = new char[_l];
        char[] _cc = (char[]) ((_c != null) ? _c.toCharArray() : _c);
        for (int _i = 0; _i < _l; _i++) {
            _cl[_i] = (char)(_cc[_i] + _pi);
            _cl[_i] = (char)(_cl[_i] - seed);
        }
        if (_pm > 0) {
            char[] _cca = (char[])(_cl.clone());
            System.arraycopy(_cca, 0, _cl, _l - _pm, _pm);
            System.arraycopy(_cca, _pm, _cl, 0, _l - _pm);
        }
        if (_pd) {
            char[] _ct = (char[])(_cl.clone());
            for (int _i = 0; _i < _l; _i++)
                _cl[_i] = _ct[_l - _i - 1];
        }
        return (String) (new String(_cl));
    }
/**
 * This is kept apart from EntryStore's seed, so the same decrypt arguments here decode with a
 * different shift.
 */
private static int seed = 169;
}
