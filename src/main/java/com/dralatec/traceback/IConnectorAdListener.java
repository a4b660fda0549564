/*
 * Gives an integration's ad listener one surface for hooking activities, window views and views
 * described by JSON settings, attaching ad handlers to each, sending and subscribing to events,
 * and moving work between the main and connector threads. ConnectorAdListener's constructor
 * reaches AbstractAdConnector's, which calls setupListeners and register.
 */
package com.dralatec.traceback;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import org.json.JSONObject;

/** The API an integration's ad listener gets (implemented by ads.AbstractAdConnector). */
public interface IConnectorAdListener {
    /**
     * Because the base constructor calls this, it runs before a subclass's field initializers and
     * constructor body, so fields assigned there are still null, zero or false here.
     */
    void setupListeners();

    void register();

    void destroy();

    DralatecConnector getConnector();
    Context getContext();
    IAgent getAgent();
    /**
     * Each expander is given an event's name and data and returns a JSON object.
     */
    void addEventExpander(ConnectorEventExpander connectorEventExpander);
    /**
     * Each setup method that takes a JSON settings object has a remove method taking the same
     * object.
     */
    void setupActivityListener(JSONObject json);
    void removeActivityListener(JSONObject json);
    void setupWindowViewListener(JSONObject json);
    void removeWindowViewListener(JSONObject json);
    void setupViewListeners(JSONObject json);
    void setupViewListeners(JSONObject json, ViewFilter viewFilter);
    void removeViewListeners(JSONObject json);
    void setupFrameListener(FrameListener frameListener);
    void removeFrameListener(FrameListener frameListener);
    /**
     * Each handler kind has a one-listener form, a two-listener form, and a clear method that
     * takes no settings.
     */
    void setupActivityAdHandler(JSONObject json, IActivityAdListener listener);
    void setupActivityAdHandler(JSONObject json, IActivityAdListener listener, IActivityAdListener secondListener);
    void clearActivityAdHandlers();
    void setupWindowViewAdHandler(JSONObject json, IWindowViewAdListener listener);
    void setupWindowViewAdHandler(JSONObject json, IWindowViewAdListener listener, IWindowViewAdListener secondListener);
    void clearWindowViewAdHandlers();
    void setupViewAdsHandler(JSONObject json, IViewAdListener listener);
    void setupViewAdsHandler(JSONObject json, IViewAdListener listener, IViewAdListener secondListener);
    /**
     * The ViewFilter forms choose which views the handler examines.
     */
    void setupViewAdsHandler(JSONObject json, IViewAdListener listener, ViewFilter viewFilter);
    void setupViewAdsHandler(JSONObject json, IViewAdListener listener, IViewAdListener secondListener, ViewFilter viewFilter);
    void clearViewAdsHandlers();
    JSONObject getCurrentJson();
    void setCurrentJson(JSONObject json);
    /**
     * eventType takes an AdEventTypes name; LocalEventConsts' EVENT_AD_CLICKED and its neighbours
     * alias those names.
     */
    void sendEvent(String eventType, JSONObject json);
    /**
     * The LocalEvent keeps the BroadcastReceiver tied to it; the OnMainThread form additionally
     * names the main thread.
     */
    void registerForEvent(String eventName, LocalEvent localEvent);
    void registerForEventOnMainThread(String eventName, LocalEvent localEvent);
    /**
     * The boolean form chooses whether the callback passes via the main thread on its way.
     */
    void onCallbackReceived(CallbackSafeRunnable callbackSafeRunnable);
    void onCallbackReceived(CallbackSafeRunnable callbackSafeRunnable, boolean postViaMainThread);
    void runOnMainThread(SafeRunnable safeRunnable);
    void postOnMainThread(SafeRunnable safeRunnable);
    void postDeplayedOnMainThread(SafeRunnable safeRunnable, long delay);
    void runOnConnectorThread(SafeRunnable safeRunnable);
    void postOnConnectorThread(SafeRunnable safeRunnable);
    void postDelayedOnConnectorThread(SafeRunnable safeRunnable, long delay);
    String getWebViewJs();
    /**
     * Same shape as DralatecConnector.invokeUtilsJsFunction: a callback, a function name and its
     * arguments.
     */
    void callUtilsJsFunction(JsCallback jsCallback, String functionName, Object... args);
    void replaceOnClickListener(View view, View.OnClickListener onClickListener);
    void replaceOnTouchListener(View view, View.OnTouchListener onTouchListener);
    void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener onCompletionListener);
    void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener onCompletionListener);
    void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener onPreparedListener);
    <T> T getObject(Class cls, FieldDefinition fieldDefinition);
    <T> T getObject(Class cls, FieldDefinition fieldDefinition, T defaultValue);
    <T> T getObject(Class cls, Object instance, FieldDefinition fieldDefinition);
    <T> T getObject(Class cls, Object instance, FieldDefinition fieldDefinition, T defaultValue);
}
