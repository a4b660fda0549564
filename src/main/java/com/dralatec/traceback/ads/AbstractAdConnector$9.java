/*
 * Turns view-level ad callbacks into connector events. Each IViewAdListener method casts its
 * untyped view and activity arguments to View and Activity. It then forwards them to a static
 * dispatch helper on AbstractAdConnector, together with the event constant and the source name
 * fixed at construction. Callbacks that have no extra payload use dispatchViewEvent. The click and
 * web-chrome callbacks carry one more argument and use dispatchViewEventWithExtra.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;
import android.view.View;

import com.dralatec.traceback.IViewAdListener;

import org.json.JSONObject;

final class AbstractAdConnector$9 implements IViewAdListener {
    /**
     * Connector whose event constants and dispatch helpers receive every callback; it is set once
     * in the constructor.
     */
    private AbstractAdConnector connector;
    /**
     * Source name passed unchanged with every dispatched event, so events can be told apart by
     * where they came from.
     */
    private String sourceName;

    AbstractAdConnector$9(AbstractAdConnector connector, String sourceName) {
        this.connector = connector;
        this.sourceName = sourceName;
    }

    @Override
    public final void onAdDisplayed(JSONObject eventData, Object adViewObj, Object activityObj) {
        // The casts throw ClassCastException if the caller passes an object that is not a View or
        // Activity, while a null passes through the cast unchanged.
        AbstractAdConnector.dispatchViewEvent(this.connector, this.connector.EVENT_INTG_AD_DISPLAYED,
            this.sourceName, eventData, (View)adViewObj, (Activity)activityObj);
    }

    @Override
    public final void onAdDisplayedExtra(JSONObject eventData, Object adViewObj, Object activityObj) {
        AbstractAdConnector.dispatchViewEvent(this.connector, this.connector.EVENT_INTG_AD_DISPLAYED_EXTRA,
            this.sourceName, eventData, (View)adViewObj, (Activity)activityObj);
    }

    @Override
    public final void onAdClicked(JSONObject eventData, Object adViewObj,
                                  Object adDataObj, Object activityObj) {
        // adDataObj is forwarded uncast in the extra slot, unlike the view and activity arguments.
        AbstractAdConnector.dispatchViewEventWithExtra(this.connector, this.connector.EVENT_INTG_AD_CLICKED,
            this.sourceName, eventData,(View)adViewObj, adDataObj, (Activity)activityObj);
    }

    @Override
    public final void onAdClickedFromJs(JSONObject eventData, Object adViewObj,
                                        Object adDataObj, Object activityObj) {
        // Uses the same EVENT_INTG_AD_CLICKED constant as onAdClicked rather than a separate one,
        // so only the arguments differ between the two paths.
        AbstractAdConnector.dispatchViewEventWithExtra(this.connector, this.connector.EVENT_INTG_AD_CLICKED,
            this.sourceName, eventData, (View)adViewObj, adDataObj, (Activity)activityObj);
    }

    @Override
    public final void onAdClosed(JSONObject eventData, Object adViewObj, Object activityObj) {
        AbstractAdConnector.dispatchViewEvent(this.connector, this.connector.EVENT_INTG_AD_CLOSED,
            this.sourceName, eventData, (View)adViewObj, (Activity)activityObj);
    }

    @Override
    public final void onViewAttached(JSONObject eventData,
                                     Object relatedView, Object activityObj) {
        // The attached view is passed in the same slot the other callbacks use for the ad view.
        AbstractAdConnector.dispatchViewEvent(this.connector, this.connector.EVENT_INTG_WEBVIEW_ATTACHED,
            this.sourceName, eventData, (View)relatedView, (Activity)activityObj);
    }

    @Override
    public final void onCustomEvent(JSONObject eventData, Object adViewObj, Object activityObj) {
        AbstractAdConnector.dispatchViewEvent(this.connector, this.connector.EVENT_CUSTOM,
            this.sourceName, eventData, (View)adViewObj, (Activity)activityObj);
    }

    @Override
    public final void onWebChromeClientEvent(JSONObject eventData, Object adWebView,
                                             Object eventArg, Object activityObj) {
        // eventArg is forwarded uncast as the extra payload, and the web view is cast to View like
        // the other callbacks.
        AbstractAdConnector.dispatchViewEventWithExtra(this.connector, this.connector.EVENT_WEB_CHROME_CLIENT,
            this.sourceName, eventData, (View)adWebView, eventArg, (Activity)activityObj);
    }
}
