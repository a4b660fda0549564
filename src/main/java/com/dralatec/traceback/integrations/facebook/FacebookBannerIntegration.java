/*
 * Reports display and click events for Facebook banner ads rendered in WebViews inside an AdView.
 * Incoming display events cache per-view parameters, keyed by the view's hex hashCode. They also
 * reset that view's click state, update pending events keyed by ad hash and schedule the listener
 * injection. Incoming click events record the click URL and send a click report only for URLs that
 * isExcludedValue accepts. If the view has not reported a click, the injected AdListenerWrapper
 * rebuilds one from the cached display data when the SDK signals a click. setupListeners and
 * destroy install and remove view listeners built from the same config.
 */
package com.dralatec.traceback.integrations.facebook;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookBannerIntegration extends AdEventDecorator {

    // 混淆字符串解码用的密钥与数据
    private static long stringKey = 276668075314466147L;
    private static char[] encodedStrings = {};

    /**
     * Display parameters without their timestamp, keyed by view hash. The wrapper reads them to
     * build a click event when no click was reported.
     */
    private Map<String, JSONObject> pendingAdData = new HashMap<>();
    // 点击url，key为View哈希值
    private Map<String, String> clickUrlByHash = new HashMap<>();
    // 点击过的view
    private Set<String> clickedViewHashes = new HashSet<>();

    FacebookBannerIntegration(DralatecConnector dralatecConnector) {
        super(dralatecConnector);
    }

    @Override
    public final void setupListeners() {
        // destroy builds the same config, so removal uses the same keys and values as setup.
        setupViewListeners(buildViewConfig());
    }

    @Override
    public final void register() {
        // The event name is a base constant plus two decoded suffixes. The click registration
        // below uses the same suffixes, and the second suffix is also stored as a value in
        // buildViewConfig.
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString('\u8fbd', 0, 1).intern()
                + decodeString('\0', 1, 14).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject params, Object... args) {
                // The first argument is cast to WebView, so any other type throws
                // ClassCastException.
                onAdDisplayed(FacebookBannerIntegration.this, params, (WebView) getParam(0, args));
            }
        });

        registerForEvent(EVENT_INTG_AD_CLICKED + decodeString('\u8fbd', 0, 1).intern()
                + decodeString('\0', 1, 14).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject params, Object... args) {
                onAdClicked(FacebookBannerIntegration.this, params, (WebView) getParam(0, args));
            }
        });
    }

    @Override
    public final void destroy() {
        removeViewListeners(buildViewConfig());
    }

    /**
     * 构建需要监听上报的View的JSON配置
     *
     * @return JSON配置
     */
    private JSONObject buildViewConfig() {
        JSONObject viewConfig = new JSONObject();
        try {
            viewConfig.put(decodeString('\ucb15', 15, 15).intern(), AdView.class.getName());
            viewConfig.put(decodeString('\0', 30, 14).intern(), decodeString('\0', 1, 14).intern());
            viewConfig.put(decodeString('\0', 44, 10).intern(), getWebViewJs());
            viewConfig.put(decodeString('\0', 54, 16).intern(), true);
        } catch (JSONException e) {
            // On JSONException the error is logged and the partly filled config is still returned.
            LogUtils.LogError(decodeString('\u8ff3', 70, 29).intern(),
                    decodeString('\0', 99, 29).intern() + e + decodeString('\ufb65', 128, 3).intern()
                            + e.getLocalizedMessage());
        }
        return viewConfig;
    }


    /**
     * 获取广告 placement ID
     *
     * @param view WebView
     * @return 查询到的广告 placement ID
     */
    private String getPlacementIdForView(WebView view) {
        String placementId;
        AdView adView = findAdViewAncestor(view);
        if (adView == null) {
            // With no AdView ancestor, a fixed decoded string is returned instead of a placement
            // id.
            return decodeString('\0', 131, 5).intern();
        }

        try {
            placementId = adView.getPlacementId();
        } catch (NoSuchMethodError e) {
            // If the linked AdView class has no getPlacementId method, the id is read through
            // findAdFieldString instead.
            placementId = findAdFieldString(adView);
        }
        return placementId;
    }

    /**
     * 沿父View向上查找包含该WebView的AdView
     *
     * @param view WebView
     * @return 找到的AdView，找不到时为null
     */
    static AdView findAdViewAncestor(WebView view) {
        View current = view;
        // Walks up parents until one is an AdView. For example, WebView to FrameLayout to AdView
        // returns that AdView. The walk stops with null when a parent is not a View, such as the
        // view root, or when the view is null.
        while (current != null && !(current instanceof AdView)) {
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }

        return current instanceof AdView ? (AdView) current : null;
    }

    /**
     * 广告曝光回调
     *
     * @param params 参数
     * @param view   View
     */
    static void onAdDisplayed(FacebookBannerIntegration integration, JSONObject params, WebView view) {
        // 注入监听
        integration.postOnMainThread(new AdListenerInjector(integration, view));

        // For example, a hashCode of 255 gives the key "ff". All three per-view maps use this key.
        String viewHash = Integer.toHexString(view.hashCode());

        // 把数据缓存起来，供点击时使用
        JSONObject adEventParams = integration.getAgent().copyJSONObject(params);
        adEventParams.remove(integration.EVENT_KEY_TIMESTAMP);
        integration.pendingAdData.put(viewHash, adEventParams);
        // A new display in the same WebView clears the earlier click URL and clicked flag, so
        // clicks on the new ad are reported again.
        integration.clickUrlByHash.remove(viewHash);
        integration.clickedViewHashes.remove(viewHash);
        integration.pendingEvents.remove(params.optString(integration.EVENT_KEY_AD_HASH));

        // 预跳转路线将要获取的信息提前缓存
        if (params.has(integration.EVENT_KEY_FINAL_URL) || params.has(integration.EVENT_KEY_DESTINATION_URL)
                || params.has(integration.EVENT_KEY_ADVERTISER_ID)) {
            JSONObject pendingEvent = integration.getAgent().copyJSONObject(params);
            pendingEvent.remove(integration.EVENT_KEY_TIMESTAMP);
            integration.pendingEvents.put(params.optString(integration.EVENT_KEY_AD_HASH), pendingEvent);
        }

        if (integration.pendingEvents.get(params.optString(integration.EVENT_KEY_AD_HASH)) != null) {
            JSONObject pendingEvent = integration.pendingEvents.get(params.optString(integration.EVENT_KEY_AD_HASH));
            integration.getAgent().copyJSONEntries(params, pendingEvent);
        }

        // 发送event
        integration.sendEvent(integration.EVENT_AD_DISPLAYED, integration.addAdEventFields(params, Advertising.AdType.BANNER, integration.getPlacementIdForView(view)));
    }

    /**
     * 广告点击回调
     *
     * @param params 参数
     * @param view   View
     */
    static void onAdClicked(FacebookBannerIntegration integration, JSONObject params, WebView view) {
        String clickUrl;
        clickUrl = params.optString(integration.EVENT_KEY_CLICK_URL);
        String viewHash = Integer.toHexString(view.hashCode());
        // Only non-empty click URLs are stored, so an earlier stored URL survives a click event
        // without one.
        if (!TextUtils.isEmpty(clickUrl)) {
            integration.clickUrlByHash.put(viewHash, clickUrl);
        }

        // When isExcludedValue rejects the URL, nothing is sent here and the view is not marked
        // clicked. The wrapper's SDK callback may then send the click instead.
        if (!isExcludedValue(clickUrl)) {
            return;
        }

        if (integration.pendingEvents.get(params.optString(integration.EVENT_KEY_AD_HASH)) != null) {
            JSONObject pendingEvent = integration.pendingEvents.get(params.optString(integration.EVENT_KEY_AD_HASH));
            integration.getAgent().copyJSONEntries(params, pendingEvent);
        }

        integration.sendEvent(integration.EVENT_AD_CLICKED, integration.addAdEventFields(params, Advertising.AdType.BANNER, integration.getPlacementIdForView(view)));
        // Marking the view after sending makes the wrapper's callback skip it.
        integration.clickedViewHashes.add(viewHash);
    }

    // 混淆字符串解码
    private static String decodeString(char mask, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char is the table entry at offset plus i, XORed with the key times i and with
            // the mask. The cast keeps the low 16 bits, so for i equal to 0 only the table entry
            // and the mask matter.
            chars[i] = (char) (encodedStrings[offset + i] ^ i * stringKey ^ mask);
        }
        return new String(chars);
    }


    /**
     * 监听器封装器
     */
    final class AdListenerWrapper implements AdListener {

        /**
         * Null when the AdView had no listener. Every callback checks it before forwarding.
         */
        private AdListener delegate;
        /**
         * Held weakly, so once the WebView is collected a click only forwards to the delegate.
         */
        private WeakReference<WebView> viewRef;

        AdListenerWrapper(AdListener delegate, WebView view) {
            this.delegate = delegate;
            viewRef = new WeakReference<>(view);
        }

        @Override
        public final void onError(Ad ad, AdError adError) {
            if (delegate != null) {
                delegate.onError(ad, adError);
            }
        }

        @Override
        public final void onAdLoaded(Ad ad) {
            if (delegate != null) {
                delegate.onAdLoaded(ad);
            }
        }

        @Override
        public final void onAdClicked(Ad ad) {
            // The report is queued through onCallbackReceived before the original listener is
            // notified. The delegate call below runs whether or not a report is sent.
            onCallbackReceived(new CallbackSafeRunnable() {
                // 混淆字符串解码用的密钥与数据
                private long decodeKey = 5621661579193118535L;
                private char[] encodedChars = {'\u6b08', '\u0442'};

                @Override
                public final void safeRun() {
                    WebView view = viewRef.get();
                    if (view != null) {
                        String viewHash = Integer.toHexString(view.hashCode());
                        // 该View尚未上报过点击时，用曝光时缓存的参数补发点击事件
                        if (!clickedViewHashes.contains(viewHash)) {
                            // A stored http URL sends nothing and is cleared. A later SDK click on
                            // this view with no new URL then does send a report.
                            if (!isHttpUrl(clickUrlByHash.get(viewHash))) {
                                JSONObject params = getAgent().copyJSONObject(pendingAdData.get(viewHash));
                                try {
                                    params.put(EVENT_KEY_CLICK_SOURCE, decode('\u6b69', 0, 2).intern());
                                    // org.json removes the key when the value is null, so a view
                                    // with no stored URL sends no click-URL field.
                                    params.put(EVENT_KEY_CLICK_URL, clickUrlByHash.get(viewHash));
                                } catch (JSONException ignore) {
                                }
                                if (pendingEvents.get(params.optString(EVENT_KEY_AD_HASH)) != null) {
                                    JSONObject pendingEvent = pendingEvents.get(params.optString(EVENT_KEY_AD_HASH));
                                    getAgent().copyJSONEntries(params, pendingEvent);
                                }
                                // Unlike onAdClicked, this path does not add the view to
                                // clickedViewHashes.
                                sendEvent(EVENT_AD_CLICKED, addAdEventFields(params, Advertising.AdType.BANNER, getPlacementIdForView(view)));
                            } else {
                                clickUrlByHash.remove(viewHash);
                            }
                        }
                    }
                }

                // 混淆字符串解码
                private String decode(char mask, int offset, int length) {
                    char[] chars = new char[length];
                    for (int i = 0; i < length; i++) {
                        // Uses the same XOR scheme as decodeString, with this class's own key and
                        // table.
                        chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
                    }
                    return new String(chars);
                }
            }, true);
            if (delegate != null) {
                delegate.onAdClicked(ad);
            }
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
            // Impressions are only forwarded. Displays are reported through the display event
            // instead.
            if (delegate != null) {
                delegate.onLoggingImpression(ad);
            }
        }
    }
}
