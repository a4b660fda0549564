/*
 * Applies the same three settings as TracebackCore$2$2, then calls resume() on access$7500's
 * object. TracebackCore$2 registers this one through addCallback with true, while $2$2 goes
 * through requestWithCallback.
 */
package com.dralatec.traceback.ads;

import java.io.UnsupportedEncodingException;

final class TracebackCore$2$5 implements AdCallback {
    private TracebackCore$2 outer;
    TracebackCore$2$5(TracebackCore$2 this$1){
        super();
        this.outer = this$1;
    }

    @Override
    public final void onReady(RemoteSettings rs) throws UnsupportedEncodingException {
        WebViewHelper.setConfig(rs.getWebViewConfig());
        TracebackCore.access$7300(outer.outer).setConfig(rs.getAppInfo());
        TracebackCore.access$7500(outer.outer).setPolicy(rs.getConfig(TracebackCore.access$8200(outer.outer)));
        TracebackCore.access$7500(outer.outer).resume();
    }
}
