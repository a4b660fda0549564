/*
 * Reads the AdListener currently set on the AdView that encloses a WebView and replaces it with a
 * wrapper that forwards to it. The wrapper also reports clicks. FacebookBannerIntegration posts
 * this class to the main thread each time a banner is displayed.
 */
package com.dralatec.traceback.integrations.facebook;

import android.webkit.WebView;

import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;

final class AdListenerInjector extends SafeRunnable {

    private FacebookBannerIntegration integration;
    private WebView webView;

    AdListenerInjector(FacebookBannerIntegration integration, WebView webView) {
        this.integration = integration;
        this.webView = webView;
    }

    @Override
    public final void safeRun() throws Exception {
        // 获取容器类
        AdView adView = FacebookBannerIntegration.findAdViewAncestor(webView);
        if (adView != null) {
            // 注入广告监听器
            Field field = integration.getAgent().getFirstFieldOfType(adView, AdListener.class);
            field.setAccessible(true);
            AdListener delegate = (AdListener) field.get(adView);
            // Skipping views that already hold a wrapper keeps repeated displays from nesting
            // wrappers, which would send one click report per layer.
            if (!(delegate instanceof FacebookBannerIntegration.AdListenerWrapper)) {
                adView.setAdListener(integration.new AdListenerWrapper(delegate, webView));
            }
        }
    }
}
