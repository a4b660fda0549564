/*
 * Sends HTTP GET and POST requests and passes their results to a PayloadHandler. post and get
 * reject an empty URL, wrap the HttpClientUtil call in an EntryFactory, and pass it to runTask.
 * runTask starts an EntryTask through TraceHelper unless invalidate has been called. The shared
 * NetworkStateReceiver lets tasks wait for connectivity. invalidate unregisters it, and after that
 * every runTask call only logs an error.
 */
package com.dralatec.traceback.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

public final class EntryStore {
    private final Context context;
    /**
     * Once invalidate sets this, nothing here clears it, so a store cannot be reused afterwards.
     */
    private boolean invalidated = false;

    NetworkStateReceiver networkReceiver;

    /**
     * This is declared before TAG, so it already holds its value when TAG's initializer calls
     * decrypt, because static fields initialize in textual order.
     */
    private static int seed = 54;

    static String TAG = decrypt(146, 2, false, "", 21).intern();

    /**
     * Defers the network call so it runs inside EntryTask's background work, not on the thread
     * that called post or get.
     */
    interface EntryFactory {
        EventPayload create();
    }

    public EntryStore(Context context) {
        this.context = context.getApplicationContext();
        this.networkReceiver = new NetworkStateReceiver(context.getApplicationContext());
    }

    public NetworkStateReceiver getNetworkReceiver() {
        return networkReceiver;
    }

    public void invalidate() {
        networkReceiver.unregister();
        invalidated = true;
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void post(final String url, final JSONObject json, final PayloadHandler handler) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.LogError(TAG, decrypt(150, 66, true, "", 77).intern());
            return;
        }
        runTask(handler, new EntryFactory() {
            @Override
            public EventPayload create() {
                return HttpClientUtil.post(json, url);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void get(final String url, final PayloadHandler handler) {
        if (!TextUtils.isEmpty(url)) {
            runTask(handler, new EntryFactory() {
                @Override
                public EventPayload create() {
                    return HttpClientUtil.get(url);
                }
            });
            return;
        }
        LogUtils.LogError(TAG, decrypt(150, 66, true, "", 77).intern());
    }

    /**
     * EntryTask$2 also calls this when connectivity returns, so the invalidated check runs again
     * for every retry, and each call builds a fresh EntryTask.
     */
    void runTask(final PayloadHandler handler, final EntryFactory factory) {
        switch (!(invalidated) ? 1 : 0) {
            case 0:
                break;
            default:
                TraceHelper.executeTask(new EntryTask(this), handler, factory);
                return;
        }
        LogUtils.LogError(TAG, decrypt(152, 37, true, "", 63).intern());
    }

    // Decodes an obfuscated string constant: shift, rotate, optionally reverse.
    private static String decrypt(int _pi, int _pm, boolean _pd, String _c, int _l) {
        // Each output character is the input character shifted by _pi minus seed. The array is
        // then rotated left by _pm places and reversed when _pd is set; for example, rotating
        // abcde by 2 gives cdeab.
        char[] _cc = (char[]) ((_c != null) ? _c.toCharArray() : _c);
        char[] _cl = new char[_l];
        for (int _i = 0; _i < _l; _i++) {
            _cl[_i] = (char)(_cc[_i] + _pi);
            _cl[_i] = (char)(_cl[_i] - seed);
        }
        if (_pm > 0) {
            char[] _cca = (char[])(_cl.clone());
            System.arraycopy(_cca, 0, _cl, _l  - _pm, _pm);
            System.arraycopy(_cca, _pm, _cl, 0, _l - _pm);
        }
        if (_pd) {
            char[] _ct = (char[])(_cl.clone());
            for (int _i = 0; _i < _l; _i++)
                _cl[_i] = _ct[_l - _i - 1];
        }
        return (String) (new String(_cl));
    }
}
