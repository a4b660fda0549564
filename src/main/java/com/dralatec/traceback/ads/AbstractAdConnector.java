/*
 * Turns an ad SDK's callbacks into events for the tracking agent and gives ad connectors their
 * threading and lookup helpers. The constructor caches the agent's ad event sender, creates the
 * local-event map and an AdRegistry, passes itself to ActivityTracker, and then calls
 * setupListeners and register. Handler setup methods pair a caller's listener with a second one:
 * the second runs at once on the calling thread and the primary goes through runOnConnectorThread.
 * sendEvent copies the JSON and routes each known event type to one AdEventHandler call, while
 * lifecycle callbacks look up local events by fixed names in eventListeners. Work reaches the main
 * thread through MainThread2 and the connector thread through the agent's connector handler.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.dralatec.traceback.ActivityAdListener;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.IActivityAdListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnectorAdListener;
import com.dralatec.traceback.IViewAdListener;
import com.dralatec.traceback.IWindowViewAdListener;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.ViewAdListener;
import com.dralatec.traceback.ViewFilter;
import com.dralatec.traceback.WindowViewAdListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to ActivityTracker in the constructor, which is how the lifecycle methods below
 * get called; unregisterFromAllEvents removes it again.
 */
public abstract class AbstractAdConnector extends LocalEventConsts implements IConnectorAdListener, ConnectorAware {
    /** Alternating counters; the branches guarded by their parity are never taken. */
    static int flipStateA = 0;
    static int flipStateB = 1;

    /**
     * Seed handed to CharShuffler.shuffleChars and multiplied by each position in decodeString;
     * changing it changes every string that method returns.
     */
    private static long decodeKey = -6421561524773470414L;

    /** connector reference */
    private DralatecConnector connector;
    /**
     * Null until setCurrentJson runs; it is written only as the result of copyJSONObject(json,
     * true) and read back only through copyJSONObject.
     */
    private JSONObject currentJson;

    /** Ad event sender */
    private AdEventHandler adEventSender;

    /** Map local event names to a local event */
    Map<String, LocalEvent> eventListeners;

    /** Registered activity, window and view ad handlers. */
    private AdRegistry adHandlers;

    /**
     * Order matters here. eventListeners and adHandlers exist before ActivityTracker gets this
     * object, so an early lifecycle callback finds an empty map rather than null, and
     * setupListeners and register run last, after every field is set. If a subclass overrides
     * those two, they run before the subclass's own field initializers. The sender is read from
     * the agent once here, and sendEvent keeps using this cached sender.
     */
    protected AbstractAdConnector(DralatecConnector connector) {
        this.connector = connector;
        this.adEventSender = connector.getAgent().getAdEventSender();
        this.eventListeners = new HashMap<>();
        this.adHandlers = new AdRegistry();
        ActivityTracker.getInstance().addCallback(this);
        setupListeners();
        register();
    }

    /**
     * Hands the token to AdRegistry.refreshAll for the whole registry; final, so a subclass can
     * call it but not change what it does.
     */
    protected final void refreshAdHandlers(UniqueToken uniqueToken) {
        int i = flipStateA + 35;
        flipStateB = i % 128;
        if (i % 2 == 0) {
            this.adHandlers.refreshAll(uniqueToken);
            int i2 = 22 / 0;
        } else {
            this.adHandlers.refreshAll(uniqueToken);
        }
    }

    /**
     * Apart from the constructor, every context, agent, script and display-name lookup in the
     * class goes through here, so an override redirects all of them.
     */
    @Override
    public DralatecConnector getConnector() {
        int i = flipStateA + 85;
        flipStateB = i % 128;
        DralatecConnector dralatecConnector = this.connector;
        int i2 = flipStateA + 13;
        flipStateB = i2 % 128;
        if (i2 % 2 == 0) {
            Object[] array = null;
            int length = array.length;
        }
        return dralatecConnector;
    }

    @Override
    public Context getContext() {
        int i = flipStateB + 51;
        flipStateA = i % 128;
        // Asked of the connector on each call, not cached.
        Context context = getConnector().getContext();
        int i2 = flipStateB + 119;
        flipStateA = i2 % 128;
        if (i2 % 2 != 0) {
            Object obj = null;
            obj.hashCode();
        }
        return context;
    }

    @Override
    public IAgent getAgent() {
        int i = flipStateB + 109;
        flipStateA = i % 128;
        // Looked up on every call, so the thread helpers, the listener-replacement tasks and
        // getObject use whatever agent the connector returns at that moment.
        IAgent agent = getConnector().getAgent();
        int i2 = flipStateB + 35;
        flipStateA = i2 % 128;
        return agent;
    }

    /**
     * Looks the sender up through getAgent at call time instead of using the adEventSender cached
     * by the constructor; the expander reaches the sender that sendEvent uses only if the agent
     * returns that same object.
     */
    @Override
    public void addEventExpander(ConnectorEventExpander connectorEventExpander) {
        int i = flipStateB + 37;
        flipStateA = i % 128;
        if (i % 2 == 0) {
            getAgent().getAdEventSender().addExpander(connectorEventExpander);
        } else {
            getAgent().getAdEventSender().addExpander(connectorEventExpander);
            int i2 = 93 / 0;
        }
    }

    @Override
    @Deprecated
    public void setupActivityListener(JSONObject json) {
        // optString never yields null, so the tag passed on is never null. The local-event
        // listener goes in the second slot, so it runs on the calling thread, while the primary
        // slot is filled with a fresh ActivityAdListener.
        final String tag = json.optString(decodeString("").intern());
        setupActivityAdHandler(json, null, new LocalEventActivityAdListener(this, tag));
        int i = flipStateB + 37;
        flipStateA = i % 128;
        if (i % 2 != 0) {
            int i2 = 25 / 0;
        }
    }

    /**
     * The json argument is not read: every activity ad handler is cleared, including ones set up
     * by other calls.
     */
    @Override
    @Deprecated
    public void removeActivityListener(JSONObject json) {
        int i = flipStateB + 27;
        flipStateA = i % 128;
        clearActivityAdHandlers();
        int i2 = flipStateA + 5;
        flipStateB = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 72 / 0;
        }
    }

    @Override
    @Deprecated
    public void setupWindowViewListener(JSONObject json) {
        // Same flow as setupActivityListener, but through the window registry path, which
        // registers no state callback.
        final String tag = json.optString(decodeString("").intern());
        setupWindowViewAdHandler(json, null, new LocalEventWindowViewAdListener(this, tag));
        int i = flipStateA + 53;
        flipStateB = i % 128;
        if (i % 2 == 0) {
            int i2 = 59 / 0;
        }
    }

    /**
     * Ignores json and clears every window ad handler in the registry.
     */
    @Override
    @Deprecated
    public void removeWindowViewListener(JSONObject json) {
        int i = flipStateA + 77;
        flipStateB = i % 128;
        clearWindowViewAdHandlers();
        int i2 = flipStateA + 27;
        flipStateB = i2 % 128;
        if (i2 % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
    }

    /**
     * Passes a null filter, so this path still ends in AdRegistry.addFilteredViewAd, not
     * addUnfilteredViewAd.
     */
    @Override
    @Deprecated
    public void setupViewListeners(JSONObject json) {
        int i = flipStateB + 111;
        flipStateA = i % 128;
        if (i % 2 == 0) {
            setupViewListeners(json, null);
            return;
        }
        setupViewListeners(json, null);
        Object obj = null;
        obj.hashCode();
    }

    @Override
    @Deprecated
    public void setupViewListeners(JSONObject json, ViewFilter viewFilter) {
        final String tag = json.optString(decodeString("").intern());
        // AbstractAdConnector$9 goes in the second slot, so its callbacks run on the calling
        // thread; wrapViewListeners fills the primary slot with a fresh ViewAdListener.
        setupViewAdsHandler(json, null, new AbstractAdConnector$9(this, tag), viewFilter);
        int i = flipStateA + 101;
        flipStateB = i % 128;
    }

    /**
     * json is not read; clearViewAds is called for the whole registry.
     */
    @Override
    @Deprecated
    public void removeViewListeners(JSONObject json) {
        int i = flipStateA + 45;
        flipStateB = i % 128;
        clearViewAdsHandlers();
        int i2 = flipStateB + 73;
        flipStateA = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 86 / 0;
        }
    }

    /**
     * Frame listeners are passed straight to the agent with no thread switch, and
     * unregisterFromAllEvents does not touch them.
     */
    @Override
    public void setupFrameListener(FrameListener frameListener) {
        int i = flipStateB + 71;
        flipStateA = i % 128;
        if (i % 2 == 0) {
            getAgent().setupFrameListener(frameListener);
        } else {
            getAgent().setupFrameListener(frameListener);
            Object obj = null;
            obj.hashCode();
        }
        int i2 = flipStateB + 37;
        flipStateA = i2 % 128;
    }

    @Override
    public void removeFrameListener(FrameListener frameListener) {
        int i = flipStateA + 19;
        flipStateB = i % 128;
        getAgent().removeFrameListener(frameListener);
        int i2 = flipStateA + 113;
        flipStateB = i2 % 128;
    }

    /**
     * Leaves the second slot null, which the three-argument form replaces with a fresh
     * ActivityAdListener.
     */
    @Override
    public void setupActivityAdHandler(JSONObject json, IActivityAdListener listener) {
        int i = flipStateA + 5;
        flipStateB = i % 128;
        if (i % 2 == 0) {
            setupActivityAdHandler(json, listener, null);
            int i2 = 48 / 0;
        } else {
            setupActivityAdHandler(json, listener, null);
        }
    }

    @Override
    public void setupActivityAdHandler(JSONObject json, IActivityAdListener listener, IActivityAdListener secondListener) {
        AdRegistry adRegistry;
        int i = flipStateA + 35;
        flipStateB = i % 128;
        if (i % 2 != 0) {
            adRegistry = this.adHandlers;
        } else {
            adRegistry = this.adHandlers;
            Object obj = null;
            obj.hashCode();
        }
        // A null primary becomes a fresh ActivityAdListener, so CompositeActivityAdListener never
        // holds null in either slot.
        if (listener == null) {
            listener = new ActivityAdListener();
            int i2 = flipStateB + 89;
            flipStateA = i2 % 128;
        }
        IActivityAdListener second = secondListener == null ? new ActivityAdListener() : secondListener;
        // CompositeActivityAdListener takes the second listener before the primary; swapping them
        // would move the caller's listener off the connector thread. Among the setup paths here,
        // only activity ads are registered with a state callback, ActivityAdHandlerCallback.
        adRegistry.addActivityAd(json, new CompositeActivityAdListener(this, second, listener),
                new ActivityAdHandlerCallback(this));
    }

    /**
     * Clears activity ads in the registry only; window and view handlers and the local-event map
     * stay.
     */
    @Override
    public void clearActivityAdHandlers() {
        int i = flipStateB + 17;
        flipStateA = i % 128;
        this.adHandlers.clearActivityAds();
        int i2 = flipStateB + 47;
        flipStateA = i2 % 128;
    }

    @Override
    public void setupWindowViewAdHandler(JSONObject json, IWindowViewAdListener listener) {
        int i = flipStateB + 99;
        flipStateA = i % 128;
        // Same defaulting as the activity form: the three-argument overload turns both null slots
        // into fresh WindowViewAdListener objects.
        setupWindowViewAdHandler(json, listener, null);
        int i2 = flipStateB + 117;
        flipStateA = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 92 / 0;
        }
    }

    @Override
    public void setupWindowViewAdHandler(JSONObject json, IWindowViewAdListener listener, IWindowViewAdListener secondListener) {
        int i = flipStateB + 39;
        flipStateA = i % 128;
        AdRegistry adRegistry = this.adHandlers;
        if (listener == null) {
            listener = new WindowViewAdListener();
            int i2 = flipStateB + 95;
            flipStateA = i2 % 128;
        }
        IWindowViewAdListener second = secondListener == null ? new WindowViewAdListener() : secondListener;
        // Window ads get the same composite shape as activity ads but are registered without a
        // state callback.
        adRegistry.addWindowAd(json, new CompositeWindowViewAdListener(this, second, listener));
    }

    @Override
    public void clearWindowViewAdHandlers() {
        int i = flipStateA + 103;
        flipStateB = i % 128;
        if (i % 2 != 0) {
            this.adHandlers.clearWindowAds();
        } else {
            this.adHandlers.clearWindowAds();
            Object[] array = null;
            int length = array.length;
        }
        int i2 = flipStateB + 59;
        flipStateA = i2 % 128;
    }

    /**
     * The cast at the call below picks the overload whose third parameter is IViewAdListener; a
     * bare null would also fit the ViewFilter overload and the call would not compile.
     */
    @Override
    public void setupViewAdsHandler(JSONObject json, IViewAdListener listener) {
        int i = flipStateA + 61;
        flipStateB = i % 128;
        if (i % 2 == 0) {
            setupViewAdsHandler(json, listener, (IViewAdListener) null);
            int i2 = 35 / 0;
            return;
        }
        setupViewAdsHandler(json, listener, (IViewAdListener) null);
    }

    @Override
    public void setupViewAdsHandler(JSONObject json, IViewAdListener listener, IViewAdListener secondListener) {
        int i = flipStateA + 5;
        flipStateB = i % 128;
        // With no filter the wrapped pair goes to addUnfilteredViewAd; the filter overloads use
        // addFilteredViewAd even when the filter is null.
        this.adHandlers.addUnfilteredViewAd(json, wrapViewListeners(listener, secondListener));
        int i2 = flipStateB + 53;
        flipStateA = i2 % 128;
        if (i2 % 2 != 0) {
            Object[] array = null;
            int length = array.length;
        }
    }

    /**
     * Only one four-argument overload exists, so the null second listener needs no cast here.
     */
    @Override
    public void setupViewAdsHandler(JSONObject json, IViewAdListener listener, ViewFilter viewFilter) {
        int i = flipStateB + 103;
        flipStateA = i % 128;
        if (i % 2 == 0) {
            setupViewAdsHandler(json, listener, null, viewFilter);
        } else {
            setupViewAdsHandler(json, listener, null, viewFilter);
            int i2 = 31 / 0;
        }
        int i3 = flipStateB + 85;
        flipStateA = i3 % 128;
    }

    @Override
    public void setupViewAdsHandler(JSONObject json, IViewAdListener listener, IViewAdListener secondListener, ViewFilter viewFilter) {
        int i = flipStateA + 113;
        flipStateB = i % 128;
        // wrapViewListeners runs per call, so each registration gets its own wrapper around its
        // own listener pair.
        this.adHandlers.addFilteredViewAd(json, wrapViewListeners(listener, secondListener), viewFilter);
        int i2 = flipStateB + 79;
        flipStateA = i2 % 128;
    }

    /**
     * Clears view ads only; activity and window handlers and local events stay.
     */
    @Override
    public void clearViewAdsHandlers() {
        int i = flipStateB + 11;
        flipStateA = i % 128;
        this.adHandlers.clearViewAds();
        int i2 = flipStateB + 105;
        flipStateA = i2 % 128;
    }

    @Override
    public JSONObject getCurrentJson() {
        int i = flipStateA + 125;
        flipStateB = i % 128;
        // Before setCurrentJson has run, currentJson is null and that null is what copyJSONObject
        // receives.
        JSONObject copyJSONObject = getAgent().copyJSONObject(this.currentJson);
        int i2 = flipStateB + 93;
        flipStateA = i2 % 128;
        return copyJSONObject;
    }

    @Override
    public void setCurrentJson(JSONObject json) {
        int i = flipStateB + 55;
        flipStateA = i % 128;
        // Stored through the two-argument copy with true, while getCurrentJson reads through the
        // one-argument form.
        this.currentJson = getAgent().copyJSONObject(json, true);
        int i2 = flipStateA + 81;
        flipStateB = i2 % 128;
        if (i2 % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
    }

    /**
     * eventType is compared with equals, so a null type throws NullPointerException before any
     * handler runs; a type matching none of the constants is ignored without error, and the chain
     * stops at the first constant that matches.
     */
    @Override
    public void sendEvent(String eventType, JSONObject json) {
        int i = flipStateB + 113;
        flipStateA = i % 128;
        // The copy is made before matching, even for AD_LOADED and for types that match nothing,
        // where it goes unused.
        JSONObject copyJSONObject = getAgent().copyJSONObject(json);
        if (eventType.equals(AdEventTypes.AD_LOADED)) {
            // A load only marks activity on the sender; the event JSON is not passed on.
            this.adEventSender.markActivity();
        } else if (eventType.equals(AdEventTypes.AD_FAILED_TO_LOAD)) {
            int i2 = flipStateA + 105;
            flipStateB = i2 % 128;
            if (i2 % 2 == 0) {
                this.adEventSender.onAdError(copyJSONObject);
                Object obj = null;
                obj.hashCode();
            } else {
                this.adEventSender.onAdError(copyJSONObject);
            }
        } else if (eventType.equals(AdEventTypes.AD_UPDATED)) {
            this.adEventSender.onAdUpdated(copyJSONObject);
        } else if (eventType.equals(AdEventTypes.AD_CACHED)) {
            this.adEventSender.onAdCached(copyJSONObject);
        } else if (eventType.equals(AdEventTypes.DISPLAYED)) {
            this.adEventSender.onAdDisplayed(copyJSONObject);
        } else if (eventType.equals(AdEventTypes.SHOW_FAILED)) {
            // Types without a dedicated sender method go through postAdEvent with their own
            // constant as the type: SHOW_FAILED here, and likewise PLAY_PAUSE, PLAY_RESUME,
            // SKIP_SHOWN, SKIP_CLICKED, AD_PAID, PLAY_ABANDONED and APP_TO_BACKGROUND.
            this.adEventSender.postAdEvent(AdEventTypes.SHOW_FAILED, copyJSONObject);
        } else if (eventType.equals(AdEventTypes.AD_HIDDEN)) {
            int i2 = flipStateA + 23;
            flipStateB = i2 % 128;
            // AD_HIDDEN goes to onAdHidden, while HIDE further down goes to onAdDismissed; the two
            // types reach different sender methods.
            this.adEventSender.onAdHidden(copyJSONObject);
        } else if (eventType.equals(AdEventTypes.AD_CLICKED)) {
            // Type and method names differ here: sendEvent(AD_CLICKED, json) reaches onAdTouched
            // with the copy, LEFT_APP reaches onAdLeaving and PLAY_START reaches onAdPlaying.
            this.adEventSender.onAdTouched(copyJSONObject);
        } else if (eventType.equals(AdEventTypes.LEFT_APP)) {
            this.adEventSender.onAdLeaving(copyJSONObject);
        } else if (eventType.equals(AdEventTypes.PLAY_START)) {
            this.adEventSender.onAdPlaying(copyJSONObject);
        } else if (eventType.equals(AdEventTypes.PLAY_PAUSE)) {
            int i2 = flipStateA + 103;
            flipStateB = i2 % 128;
            this.adEventSender.postAdEvent(AdEventTypes.PLAY_PAUSE, copyJSONObject);
        } else if (eventType.equals(AdEventTypes.PLAY_RESUME)) {
            this.adEventSender.postAdEvent(AdEventTypes.PLAY_RESUME, copyJSONObject);
        } else if (eventType.equals(AdEventTypes.STOP_PLAYING)) {
            // STOP_PLAYING and PLAY_ABANDONED are separate: only this type reaches onAdStopped,
            // while abandonment is posted as its own event.
            this.adEventSender.onAdStopped(copyJSONObject);
        } else if (eventType.equals(AdEventTypes.SKIP_SHOWN)) {
            int i2 = flipStateB + 75;
            flipStateA = i2 % 128;
            this.adEventSender.postAdEvent(AdEventTypes.SKIP_SHOWN, copyJSONObject);
        } else if (eventType.equals(AdEventTypes.SKIPPED)) {
            this.adEventSender.onAdSkipped(copyJSONObject);
        } else if (eventType.equals(AdEventTypes.SKIP_CLICKED)) {
            int i2 = flipStateA + 69;
            flipStateB = i2 % 128;
            if (i2 % 2 == 0) {
                this.adEventSender.postAdEvent(AdEventTypes.SKIP_CLICKED, copyJSONObject);
                int i3 = 10 / 0;
            } else {
                this.adEventSender.postAdEvent(AdEventTypes.SKIP_CLICKED, copyJSONObject);
            }
        } else if (eventType.equals(AdEventTypes.REWARDED)) {
            this.adEventSender.onAdRewarded(copyJSONObject);
            int i2 = flipStateB + 119;
            flipStateA = i2 % 128;
            if (i2 % 2 != 0) {
                Object obj = null;
                obj.hashCode();
            }
        } else if (eventType.equals(AdEventTypes.CLOSED)) {
            this.adEventSender.onAdClosed(copyJSONObject);
        } else if (eventType.equals(AdEventTypes.AD_UNMUTED)) {
            int i2 = flipStateB + 73;
            flipStateA = i2 % 128;
            if (i2 % 2 != 0) {
                this.adEventSender.onAdUnmuted(copyJSONObject);
                int i3 = 44 / 0;
            } else {
                this.adEventSender.onAdUnmuted(copyJSONObject);
            }
        } else if (eventType.equals(AdEventTypes.AD_MUTED)) {
            this.adEventSender.onAdMuted(copyJSONObject);
        } else if (eventType.equals(AdEventTypes.AD_PAID)) {
            this.adEventSender.postAdEvent(AdEventTypes.AD_PAID, copyJSONObject);
        } else if (eventType.equals(AdEventTypes.AD_EXPANDED)) {
            this.adEventSender.onAdExpanded(copyJSONObject);
        } else if (eventType.equals(AdEventTypes.AD_IMPRESSION)) {
            this.adEventSender.onAdImpression(copyJSONObject);
        } else if (eventType.equals(AdEventTypes.HIDE)) {
            int i2 = flipStateA + 95;
            flipStateB = i2 % 128;
            // HIDE is reported to the sender as a dismissal.
            this.adEventSender.onAdDismissed(copyJSONObject);
        } else if (eventType.equals(AdEventTypes.PLAY_ABANDONED)) {
            int i2 = flipStateA + 17;
            flipStateB = i2 % 128;
            if (i2 % 2 == 0) {
                this.adEventSender.postAdEvent(AdEventTypes.PLAY_ABANDONED, copyJSONObject);
                int i3 = 0 / 0;
            } else {
                this.adEventSender.postAdEvent(AdEventTypes.PLAY_ABANDONED, copyJSONObject);
            }
        } else if (eventType.equals(AdEventTypes.APP_TO_BACKGROUND)) {
            // This event type is sent only when a caller passes it; it is separate from the
            // EVENT_APP_TO_BACKGROUND local event that onAppSentToBackground dispatches.
            this.adEventSender.postAdEvent(AdEventTypes.APP_TO_BACKGROUND, copyJSONObject);
        }
    }

    @Override
    public void registerForEvent(String eventName, LocalEvent localEvent) {
        // Wrapping in ConnectorThreadLocalEvent makes onEvent run through runOnConnectorThread
        // whatever thread dispatches it; registerForEventOnMainThread stores the event as given,
        // so there it runs on the dispatching thread.
        registerForEventOnMainThread(eventName, new ConnectorThreadLocalEvent(this, localEvent));
        int i = flipStateA + 85;
        flipStateB = i % 128;
        if (i % 2 == 0) {
            Object[] array = null;
            int length = array.length;
        }
    }

    @Override
    public synchronized void registerForEventOnMainThread(String eventName, LocalEvent localEvent) {
        int i = flipStateB + 117;
        flipStateA = i % 128;
        // HashMap keeps one event per name: registering a name again replaces the earlier event,
        // and a null name is accepted as a key.
        this.eventListeners.put(eventName, localEvent);
        int i2 = flipStateB + 21;
        flipStateA = i2 % 128;
    }

    public synchronized void unregisterFromAllEvents() {
        int i = flipStateB + 1;
        flipStateA = i % 128;
        // Clears only the name map and the tracker callback; handlers in adHandlers and frame
        // listeners on the agent stay registered. After this, lifecycle dispatch and the
        // view-event lookups find no local event.
        this.eventListeners.clear();
        ActivityTracker.getInstance().removeCallback(this);
        int i2 = flipStateA + 63;
        flipStateB = i2 % 128;
        if (i2 % 2 == 0) {
            Object[] array = null;
            int length = array.length;
        }
    }

    @Override
    public void onCallbackReceived(CallbackSafeRunnable callbackSafeRunnable) {
        int i = flipStateA + 45;
        flipStateB = i % 128;
        // Defaults to posting straight to the connector thread.
        onCallbackReceived(callbackSafeRunnable, false);
        int i2 = flipStateB + 5;
        flipStateA = i2 % 128;
    }

    @Override
    public void onCallbackReceived(final CallbackSafeRunnable callbackSafeRunnable, boolean postViaMainThread) {
        int i = flipStateB + 119;
        flipStateA = i % 128;
        int i2 = i % 2;
        try {
            if (i2 != 0) {
                Object obj = null;
                obj.hashCode();
            }
            // With postViaMainThread the runnable first waits its turn on the main queue and is
            // then queued on the connector thread, so it runs after main-thread work posted before
            // it. Either way it is enqueued, never run inline, even when the caller is already on
            // the connector thread.
            if (postViaMainThread) {
                postOnMainThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        AbstractAdConnector.this.postOnConnectorThread(callbackSafeRunnable);
                    }
                });
                return;
            }
            postOnConnectorThread(callbackSafeRunnable);
        } catch (Throwable th) {
            // Any Throwable from posting is swallowed and the callback is dropped without a
            // report.
            return;
        }
        int i3 = flipStateB + 21;
        flipStateA = i3 % 128;
        if (i3 % 2 != 0) {
            int i4 = 51 / 0;
        }
    }

    @Override
    public void runOnMainThread(SafeRunnable safeRunnable) {
        int i = flipStateA + 109;
        flipStateB = i % 128;
        // Timing is left to MainThread2.runOnMainThread; postOnMainThread below goes through
        // MainThread2.post instead.
        MainThread2.runOnMainThread(safeRunnable);
        int i2 = flipStateA + 121;
        flipStateB = i2 % 128;
    }

    @Override
    public void postOnMainThread(SafeRunnable safeRunnable) {
        int i = flipStateA + 87;
        flipStateB = i % 128;
        if (i % 2 == 0) {
            MainThread2.post(safeRunnable);
            Object obj = null;
            obj.hashCode();
            return;
        }
        MainThread2.post(safeRunnable);
    }

    @Override
    public void postDeplayedOnMainThread(SafeRunnable safeRunnable, long delay) {
        int i = flipStateB + 75;
        flipStateA = i % 128;
        // delay is passed on unchanged to MainThread2.postDelayed.
        MainThread2.postDelayed(safeRunnable, delay);
        int i2 = flipStateB + 9;
        flipStateA = i2 % 128;
        if (i2 % 2 != 0) {
            Object[] array = null;
            int length = array.length;
        }
    }

    @Override
    public void runOnConnectorThread(SafeRunnable safeRunnable) {
        int i = flipStateB + 105;
        flipStateA = i % 128;
        // Compares the calling thread's looper with the connector handler's looper; a thread with
        // no looper gets null from Looper.myLooper(), which never equals a Handler's looper, so
        // such a thread posts.
        if (Looper.myLooper() == getAgent().getConnectorHandler().getLooper()) {
            int i2 = flipStateA + 35;
            flipStateB = i2 % 128;
            if (i2 % 2 == 0) {
                safeRunnable.run();
                int i3 = 69 / 0;
                return;
            }
            // On the connector thread the task runs synchronously, so its effects are in place
            // when this method returns; from any other thread it is only queued.
            safeRunnable.run();
        } else {
            postOnConnectorThread(safeRunnable);
            int i2 = flipStateA + 81;
            flipStateB = i2 % 128;
        }
    }

    /**
     * Always enqueues, even from the connector thread, so the task runs after whatever is already
     * queued there.
     */
    @Override
    public void postOnConnectorThread(SafeRunnable safeRunnable) {
        int i = flipStateB + 81;
        flipStateA = i % 128;
        if (i % 2 == 0) {
            getAgent().getConnectorHandler().post(safeRunnable);
            return;
        }
        getAgent().getConnectorHandler().post(safeRunnable);
        int i2 = 90 / 0;
    }

    @Override
    public void postDelayedOnConnectorThread(SafeRunnable safeRunnable, long delay) {
        int i = flipStateB + 73;
        flipStateA = i % 128;
        // delay is in milliseconds, as Handler.postDelayed takes it.
        getAgent().getConnectorHandler().postDelayed(safeRunnable, delay);
        int i2 = flipStateB + 17;
        flipStateA = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 60 / 0;
        }
    }

    @Override
    public String getWebViewJs() {
        int i = flipStateA + 73;
        flipStateB = i % 128;
        // The script source comes from the connector on each call; nothing is cached here.
        String webViewJs = getConnector().getWebViewJsSource();
        int i2 = flipStateB + 11;
        flipStateA = i2 % 128;
        return webViewJs;
    }

    @Override
    public void callUtilsJsFunction(JsCallback jsCallback, String functionName, Object... args) {
        // The wrapper sends both the result and the error back through runOnConnectorThread, so
        // jsCallback answers on the connector thread; args are passed on as given.
        getConnector().invokeUtilsJsFunction(new ConnectorThreadJsCallback(this, jsCallback), functionName, args);
        int i = flipStateA + 81;
        flipStateB = i % 128;
    }

    @Override
    public void replaceOnClickListener(View view, View.OnClickListener onClickListener) {
        // The agent does the replacement inside a task given to runOnMainThread; the task holds
        // the view and listener until it runs.
        runOnMainThread(new ReplaceClickListenerTask(this, view, onClickListener));
        int i = flipStateA + 73;
        flipStateB = i % 128;
    }

    @Override
    public void replaceOnTouchListener(View view, View.OnTouchListener onTouchListener) {
        // Same main-thread hand-off as replaceOnClickListener, for touch listeners.
        runOnMainThread(new ReplaceTouchListenerTask(this, view, onTouchListener));
        int i = flipStateA + 31;
        flipStateB = i % 128;
        if (i % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
    }

    @Override
    public void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener onCompletionListener) {
        // The two overloads take either a View or the MediaPlayer itself, and each has its own
        // task class that calls the matching agent overload.
        runOnMainThread(new ReplaceViewCompletionListenerTask(this, view, onCompletionListener));
        int i = flipStateA + 19;
        flipStateB = i % 128;
    }

    @Override
    public void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener onCompletionListener) {
        runOnMainThread(new ReplacePlayerCompletionListenerTask(this, player, onCompletionListener));
        int i = flipStateB + 101;
        flipStateA = i % 128;
        if (i % 2 != 0) {
            Object obj = null;
            obj.hashCode();
        }
    }

    @Override
    public void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener onPreparedListener) {
        // Prepared listeners are replaced through a View only; there is no MediaPlayer overload
        // for them.
        runOnMainThread(new ReplacePreparedListenerTask(this, view, onPreparedListener));
        int i = flipStateA + 57;
        flipStateB = i % 128;
        if (i % 2 == 0) {
            int i2 = 63 / 0;
        }
    }

    @Override
    public <T> T getObject(Class cls, FieldDefinition fieldDefinition) {
        int i = flipStateB + 117;
        flipStateA = i % 128;
        // Casting null to Object selects getObject(Class, FieldDefinition, T): with a bare null
        // the call would also fit getObject(Class, Object, FieldDefinition), neither would be more
        // specific, and the call would be ambiguous.
        Object object = getObject(cls, fieldDefinition, (Object) null);
        int i2 = flipStateB + 115;
        flipStateA = i2 % 128;
        return (T) object;
    }

    /**
     * Fills in a null instance for the four-argument lookup, keeping the caller's default.
     */
    @Override
    public <T> T getObject(Class cls, FieldDefinition fieldDefinition, T defaultValue) {
        int i = flipStateB + 81;
        flipStateA = i % 128;
        Object object;
        if (i % 2 != 0) {
            object = getObject(cls, null, fieldDefinition, defaultValue);
            Object obj = null;
            obj.hashCode();
        } else {
            object = getObject(cls, null, fieldDefinition, defaultValue);
        }
        return (T) object;
    }

    /**
     * Fills in a null default, so a failed lookup returns null.
     */
    @Override
    public <T> T getObject(Class cls, Object instance, FieldDefinition fieldDefinition) {
        int i = flipStateB + 83;
        flipStateA = i % 128;
        Object object;
        if (i % 2 != 0) {
            object = getObject(cls, instance, fieldDefinition, null);
            Object[] array = null;
            int length = array.length;
        } else {
            object = getObject(cls, instance, fieldDefinition, null);
        }
        int i2 = flipStateB + 103;
        flipStateA = i2 % 128;
        return (T) object;
    }

    @Override
    public <T> T getObject(Class cls, Object instance, FieldDefinition fieldDefinition, T defaultValue) {
        int i = flipStateB + 61;
        flipStateA = i % 128;
        boolean oddState = i % 2 != 0;
        Object object;
        // Any Exception from the agent's lookup is reported and replaced by defaultValue; an Error
        // still propagates to the caller.
        try {
            if (oddState) {
                object = getAgent().getObject(cls, instance, fieldDefinition, defaultValue);
                Object[] array = null;
                int length = array.length;
            } else {
                object = getAgent().getObject(cls, instance, fieldDefinition, defaultValue);
            }
        } catch (Exception e) {
            // The report is built from fieldDefinition.getTypeToFind() and cls, with the
            // connector's display name and the exception, so fieldDefinition must be non-null for
            // the fallback to be reached.
            getAgent().sendErrorForIntegration(decodeString("").intern(),
                    new StringBuilder()
                            .append(decodeString("").intern()).append(fieldDefinition.getTypeToFind())
                            .append(decodeString("").intern()).append(cls)
                            .append(decodeString("").intern()).toString(),
                    getConnector().getConnectorDisplayName(), e);
            object = defaultValue;
        }
        // The cast to T is unchecked; a wrong T shows up as ClassCastException where the caller
        // assigns the result.
        return (T) object;
    }

    /** Calls the second listener directly and the first one on the connector thread. */
    private IViewAdListener wrapViewListeners(IViewAdListener listener, IViewAdListener secondListener) {
        int i = flipStateA + 63;
        flipStateB = i % 128;
        // Null slots become fresh ViewAdListener objects, so the wrapper never calls through null.
        final IViewAdListener primaryListener = listener == null ? new ViewAdListener() : listener;
        final IViewAdListener secondaryListener = secondListener == null ? new ViewAdListener() : secondListener;
        // All eight callbacks follow the same order: cast the view and activity, call the
        // secondary at once, then hand the primary to runOnConnectorThread. If the secondary
        // throws, the primary is not reached for that event.
        IViewAdListener wrapped = new IViewAdListener() {
            @Override
            public final void onAdClicked(final JSONObject ad, Object viewObject, final Object data, Object activityObject) {
                // The casts throw ClassCastException before either listener runs if the objects
                // are not a View and an Activity; null passes through.
                final View view = (View) viewObject;
                final Activity activity = (Activity) activityObject;
                secondaryListener.onAdClicked(ad, view, data, activity);
                // Called from the connector thread, the primary runs before this method returns;
                // from other threads it runs later, after the secondary has already returned.
                AbstractAdConnector.this.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        primaryListener.onAdClicked(ad, view, data, activity);
                    }
                });
            }

            @Override
            public final void onAdClickedFromJs(final JSONObject ad, Object viewObject, final Object data, Object activityObject) {
                final View view = (View) viewObject;
                final Activity activity = (Activity) activityObject;
                secondaryListener.onAdClickedFromJs(ad, view, data, activity);
                AbstractAdConnector.this.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        primaryListener.onAdClickedFromJs(ad, view, data, activity);
                    }
                });
            }

            @Override
            public final void onAdClosed(final JSONObject ad, Object viewObject, Object activityObject) {
                final View view = (View) viewObject;
                final Activity activity = (Activity) activityObject;
                secondaryListener.onAdClosed(ad, view, activity);
                AbstractAdConnector.this.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        primaryListener.onAdClosed(ad, view, activity);
                    }
                });
            }

            @Override
            public final void onAdDisplayed(final JSONObject ad, Object viewObject, Object activityObject) {
                final View view = (View) viewObject;
                final Activity activity = (Activity) activityObject;
                secondaryListener.onAdDisplayed(ad, view, activity);
                AbstractAdConnector.this.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        primaryListener.onAdDisplayed(ad, view, activity);
                    }
                });
            }

            @Override
            public final void onAdDisplayedExtra(final JSONObject ad, Object viewObject, Object activityObject) {
                final View view = (View) viewObject;
                final Activity activity = (Activity) activityObject;
                secondaryListener.onAdDisplayedExtra(ad, view, activity);
                AbstractAdConnector.this.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        primaryListener.onAdDisplayedExtra(ad, view, activity);
                    }
                });
            }

            @Override
            public final void onCustomEvent(final JSONObject ad, Object viewObject, Object activityObject) {
                final View view = (View) viewObject;
                final Activity activity = (Activity) activityObject;
                secondaryListener.onCustomEvent(ad, view, activity);
                AbstractAdConnector.this.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        primaryListener.onCustomEvent(ad, view, activity);
                    }
                });
            }

            @Override
            public final void onViewAttached(final JSONObject ad, Object viewObject, Object activityObject) {
                final View view = (View) viewObject;
                final Activity activity = (Activity) activityObject;
                secondaryListener.onViewAttached(ad, view, activity);
                AbstractAdConnector.this.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        primaryListener.onViewAttached(ad, view, activity);
                    }
                });
            }

            @Override
            public final void onWebChromeClientEvent(final JSONObject ad, Object viewObject, final Object data, Object activityObject) {
                // As in the two click callbacks, the data argument is forwarded unchanged to both
                // listeners.
                final View view = (View) viewObject;
                final Activity activity = (Activity) activityObject;
                secondaryListener.onWebChromeClientEvent(ad, view, data, activity);
                AbstractAdConnector.this.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        primaryListener.onWebChromeClientEvent(ad, view, data, activity);
                    }
                });
            }
        };
        int i2 = flipStateA + 27;
        flipStateB = i2 % 128;
        if (i2 % 2 == 0) {
            Object[] array = null;
            int length = array.length;
        }
        return wrapped;
    }

    /**
     * Each dispatch builds a new empty JSONObject, so local events never share one, and a name
     * nobody registered does nothing. Example: onActivityCreated(a, b) looks up
     * EVENT_ACTIVITY_CREATED and, if an event is found, calls onEvent({}, a, b).
     */
    private void dispatchLocalEvent(String eventName, Activity activity, Bundle bundle) {
        int i = flipStateA + 111;
        flipStateB = i % 128;
        LocalEvent localEvent = this.eventListeners.get(eventName);
        if (localEvent != null) {
            localEvent.onEvent(new JSONObject(), activity, bundle);
        }
        int i2 = flipStateA + 9;
        flipStateB = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 60 / 0;
        }
    }

    /**
     * Background and foreground changes carry no Bundle, so the local event gets null in that
     * position.
     */
    @Override
    public void onAppSentToBackground(Activity activity) {
        int i = flipStateA + 17;
        flipStateB = i % 128;
        if (i % 2 == 0) {
            dispatchLocalEvent(EVENT_APP_TO_BACKGROUND, activity, null);
            int i2 = 57 / 0;
        } else {
            dispatchLocalEvent(EVENT_APP_TO_BACKGROUND, activity, null);
        }
        int i3 = flipStateB + 119;
        flipStateA = i3 % 128;
    }

    @Override
    public void onAppReturnedToForeground(Activity activity) {
        int i = flipStateB + 45;
        flipStateA = i % 128;
        if (i % 2 != 0) {
            dispatchLocalEvent(EVENT_APP_TO_FOREGROUND, activity, null);
            int i2 = 85 / 0;
            return;
        }
        dispatchLocalEvent(EVENT_APP_TO_FOREGROUND, activity, null);
    }

    /**
     * One of the two lifecycle methods that pass their Bundle on; the other is
     * onActivitySaveInstanceState.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        int i = flipStateB + 25;
        flipStateA = i % 128;
        if (i % 2 != 0) {
            dispatchLocalEvent(EVENT_ACTIVITY_CREATED, activity, bundle);
            Object[] array = null;
            int length = array.length;
        } else {
            dispatchLocalEvent(EVENT_ACTIVITY_CREATED, activity, bundle);
        }
        int i2 = flipStateB + 13;
        flipStateA = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 76 / 0;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        int i = flipStateB + 55;
        flipStateA = i % 128;
        dispatchLocalEvent(EVENT_ACTIVITY_STARTED, activity, null);
        int i2 = flipStateA + 105;
        flipStateB = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 16 / 0;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        int i = flipStateB + 113;
        flipStateA = i % 128;
        if (i % 2 == 0) {
            dispatchLocalEvent(EVENT_ACTIVITY_RESUMED, activity, null);
        } else {
            dispatchLocalEvent(EVENT_ACTIVITY_RESUMED, activity, null);
            Object[] array = null;
            int length = array.length;
        }
        int i2 = flipStateA + 39;
        flipStateB = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 27 / 0;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        int i = flipStateB + 85;
        flipStateA = i % 128;
        if (i % 2 == 0) {
            dispatchLocalEvent(EVENT_ACTIVITY_PAUSED, activity, null);
        } else {
            dispatchLocalEvent(EVENT_ACTIVITY_PAUSED, activity, null);
            Object obj = null;
            obj.hashCode();
        }
        int i2 = flipStateB + 125;
        flipStateA = i2 % 128;
        if (i2 % 2 != 0) {
            Object[] array = null;
            int length = array.length;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        int i = flipStateA + 23;
        flipStateB = i % 128;
        if (i % 2 == 0) {
            dispatchLocalEvent(EVENT_ACTIVITY_STOPPED, activity, null);
            int i2 = 30 / 0;
        } else {
            dispatchLocalEvent(EVENT_ACTIVITY_STOPPED, activity, null);
        }
        int i3 = flipStateA + 9;
        flipStateB = i3 % 128;
        if (i3 % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
    }

    /**
     * Passes its Bundle on, like onActivityCreated; the other lifecycle methods pass null.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        int i = flipStateB + 17;
        flipStateA = i % 128;
        dispatchLocalEvent(EVENT_ACTIVITY_SAVE_INSTANCE_STATE, activity, bundle);
        int i2 = flipStateA + 1;
        flipStateB = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 79 / 0;
        }
    }

    /**
     * The connector stays registered with ActivityTracker after this; only unregisterFromAllEvents
     * removes it.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        int i = flipStateA + 65;
        flipStateB = i % 128;
        if (i % 2 == 0) {
            dispatchLocalEvent(EVENT_ACTIVITY_DESTROYED, activity, null);
            Object[] array = null;
            int length = array.length;
        } else {
            dispatchLocalEvent(EVENT_ACTIVITY_DESTROYED, activity, null);
        }
        int i2 = flipStateA + 11;
        flipStateB = i2 % 128;
        if (i2 % 2 == 0) {
            Object[] array2 = null;
            int length2 = array2.length;
        }
    }

    /**
     * Fills four keys from the connector and the activity's class name, so activity must be
     * non-null. If a put throws JSONException, the error is logged and the object is returned
     * holding only the keys set so far.
     */
    JSONObject buildEventJson(Activity activity) {
        JSONObject json = new JSONObject();
        try {
            json.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            json.put(EVENT_KEY_IV, getConnector().getConnectorVersion());
            json.put(EVENT_KEY_SIV, getConnector().getFullSdkVersion());
            json.put(decodeString("").intern(), activity.getClass().getName());
        } catch (JSONException unused) {
            LogUtils.LogError(decodeString("").intern(), decodeString("").intern());
            return json;
        }
        int i = flipStateB + 31;
        flipStateA = i % 128;
        return json;
    }

    /** Looks up the local event registered under the combined name and passes it the view and data. */
    static void dispatchViewEvent(AbstractAdConnector connector, String prefix, String suffix, JSONObject json, View view, Object data) {
        // The lookup key is prefix, a decodeString piece and suffix joined in that order, so a
        // registration must use the same joined form; a name nobody registered does nothing.
        LocalEvent localEvent = connector.eventListeners.get(new StringBuilder().append(prefix)
                .append(decodeString("").intern()).append(suffix).toString());
        if (localEvent != null) {
            int i = flipStateB + 115;
            flipStateA = i % 128;
            if (i % 2 == 0) {
                localEvent.onEvent(json, view, data);
            } else {
                Object[] args = new Object[2];
                args[1] = view;
                args[1] = data;
                localEvent.onEvent(json, args);
            }
        }
        int i2 = flipStateB + 75;
        flipStateA = i2 % 128;
        if (i2 % 2 != 0) {
            Object[] array = null;
            int length = array.length;
        }
    }

    /** Like {@link #dispatchViewEvent}, with one more value passed to the local event. */
    static void dispatchViewEventWithExtra(AbstractAdConnector connector, String prefix, String suffix, JSONObject json, View view, Object data, Object extra) {
        // The extra is passed after view and data in a single onEvent call.
        LocalEvent localEvent = connector.eventListeners.get(new StringBuilder().append(prefix)
                .append(decodeString("").intern()).append(suffix).toString());
        if (localEvent != null) {
            int i = flipStateB + 15;
            flipStateA = i % 128;
            localEvent.onEvent(json, view, data, extra);
            int i2 = flipStateB + 117;
            flipStateA = i2 % 128;
        }
    }

    /** Decodes an obfuscated string: the first four shuffled chars seed the XOR of the rest. */
    private static String decodeString(String encodedString) {
        int i = flipStateA + 13;
        flipStateB = i % 128;
        // A null input becomes a null array handed to CharShuffler.shuffleChars.
        char[] chars = encodedString != null ? encodedString.toCharArray() : null;
        char[] shuffleChars = CharShuffler.shuffleChars(decodeKey, chars);
        int i2 = flipStateA + 31;
        flipStateB = i2 % 128;
        // The first four chars are read as keys and never rewritten, since the loop starts at
        // index 4; each later char depends only on itself, its key slot i3 % 4 and its position.
        // At index 9 the char is XORed with the char at index 1 and with 5 times decodeKey, and
        // the cast to char keeps the low 16 bits.
        int i3 = 4;
        while (true) {
            if (i3 < shuffleChars.length) {
                shuffleChars[i3] = (char) ((shuffleChars[i3 % 4] ^ shuffleChars[i3]) ^ ((i3 - 4) * decodeKey));
                i3++;
            } else {
                // The four key chars are dropped, so the result is four chars shorter than the
                // shuffled array.
                return new String(shuffleChars, 4, shuffleChars.length - 4);
            }
        }
    }

    /** Tags of the posts that run the primary listener on the connector thread. */
    static final class ClickEventHolder {
    }

    static final class ClickFromJsHolder {
    }

    static final class CloseEventHolder {
    }

    static final class CustomEventHolder {
    }

    static final class DisplayEventHolder {
    }

    static final class DisplayExtraHolder {
    }

    static final class ViewAttachedHolder {
    }

    static final class WebChromeHolder {
    }

    /** Hands an activity or window ad's events on as local events under the tag (as AbstractAdConnector$9 does for views). */
    static class LocalEventActivityAdListener implements IActivityAdListener, IWindowViewAdListener {
        /**
         * One AbstractAdConnector$9 per listener, built with the tag; implementing both ad
         * listener interfaces lets this class serve activity and window registrations.
         */
        private final AbstractAdConnector$9 events;

        LocalEventActivityAdListener(AbstractAdConnector connector, String tag) {
            this.events = new AbstractAdConnector$9(connector, tag);
        }

        /**
         * All eight callbacks forward argument for argument on the calling thread; no thread
         * switch is added here.
         */
        public void onAdDisplayed(JSONObject ad, Object view, Object activity) {
            events.onAdDisplayed(ad, view, activity);
        }

        public void onAdDisplayedExtra(JSONObject ad, Object view, Object activity) {
            events.onAdDisplayedExtra(ad, view, activity);
        }

        public void onAdClicked(JSONObject ad, Object view, Object data, Object activity) {
            events.onAdClicked(ad, view, data, activity);
        }

        public void onAdClickedFromJs(JSONObject ad, Object view, Object data, Object activity) {
            events.onAdClickedFromJs(ad, view, data, activity);
        }

        public void onAdClosed(JSONObject ad, Object view, Object activity) {
            events.onAdClosed(ad, view, activity);
        }

        public void onViewAttached(JSONObject ad, Object view, Object activity) {
            events.onViewAttached(ad, view, activity);
        }

        public void onCustomEvent(JSONObject ad, Object view, Object activity) {
            events.onCustomEvent(ad, view, activity);
        }

        public void onWebChromeClientEvent(JSONObject ad, Object view, Object data, Object activity) {
            events.onWebChromeClientEvent(ad, view, data, activity);
        }
    }

    /**
     * Adds nothing to its parent, so window local events behave exactly like activity ones.
     */
    static final class LocalEventWindowViewAdListener extends LocalEventActivityAdListener {
        LocalEventWindowViewAdListener(AbstractAdConnector connector, String tag) {
            super(connector, tag);
        }
    }

    /** Calls the second listener directly and the primary one on the connector thread. */
    static class CompositeActivityAdListener implements IActivityAdListener, IWindowViewAdListener {
        private final AbstractAdConnector connector;
        private final IAdListener second;
        private final IAdListener primary;

        /**
         * The slots are typed IAdListener so both activity and window listeners fit; the second
         * listener comes before the primary in this parameter list.
         */
        CompositeActivityAdListener(AbstractAdConnector connector, IAdListener second, IAdListener primary) {
            this.connector = connector;
            this.second = second;
            this.primary = primary;
        }

        public void onAdDisplayed(JSONObject ad, Object view, Object activity) {
            second.onAdDisplayed(ad, view, activity);
            // Each event builds a new holder tag and a runnable carrying the primary and the
            // event's arguments, after the second listener has already returned; the same shape
            // repeats for all eight callbacks.
            connector.runOnConnectorThread(new AbstractAdConnector$DisplayEventHolder$5(new DisplayEventHolder(), primary, ad, view, activity));
        }

        public void onAdDisplayedExtra(JSONObject ad, Object view, Object activity) {
            second.onAdDisplayedExtra(ad, view, activity);
            connector.runOnConnectorThread(new AbstractAdConnector$DisplayExtraHolder$4(new DisplayExtraHolder(), primary, ad, view, activity));
        }

        public void onAdClicked(JSONObject ad, Object view, Object data, Object activity) {
            second.onAdClicked(ad, view, data, activity);
            connector.runOnConnectorThread(new AbstractAdConnector$ClickEventHolder$1(new ClickEventHolder(), primary, ad, view, data, activity));
        }

        public void onAdClickedFromJs(JSONObject ad, Object view, Object data, Object activity) {
            second.onAdClickedFromJs(ad, view, data, activity);
            connector.runOnConnectorThread(new AbstractAdConnector$ClickFromJsHolder$4(new ClickFromJsHolder(), primary, ad, view, data, activity));
        }

        public void onAdClosed(JSONObject ad, Object view, Object activity) {
            second.onAdClosed(ad, view, activity);
            connector.runOnConnectorThread(new AbstractAdConnector$CloseEventHolder$1(new CloseEventHolder(), primary, ad, view, activity));
        }

        public void onViewAttached(JSONObject ad, Object view, Object activity) {
            second.onViewAttached(ad, view, activity);
            connector.runOnConnectorThread(new AbstractAdConnector$ViewAttachedHolder$2(new ViewAttachedHolder(), primary, ad, view, activity));
        }

        public void onCustomEvent(JSONObject ad, Object view, Object activity) {
            second.onCustomEvent(ad, view, activity);
            connector.runOnConnectorThread(new AbstractAdConnector$CustomEventHolder$1(new CustomEventHolder(), primary, ad, view, activity));
        }

        public void onWebChromeClientEvent(JSONObject ad, Object view, Object data, Object activity) {
            second.onWebChromeClientEvent(ad, view, data, activity);
            connector.runOnConnectorThread(new AbstractAdConnector$WebChromeHolder$3(new WebChromeHolder(), primary, ad, view, data, activity));
        }
    }

    static final class CompositeWindowViewAdListener extends CompositeActivityAdListener {
        /**
         * Adds nothing to its parent; window ads get the same ordering as activity ads.
         */
        CompositeWindowViewAdListener(AbstractAdConnector connector, IAdListener second, IAdListener primary) {
            super(connector, second, primary);
        }
    }

    /** The state listener of an activity ad; the connector already gets the lifecycle itself. */
    static final class ActivityAdHandlerCallback extends AppStateListener {
        /**
         * The connector argument is not stored and the class declares no members, so it carries
         * only what AppStateListener itself provides.
         */
        ActivityAdHandlerCallback(AbstractAdConnector connector) {
        }
    }

    /** Runs a local event on the connector thread. */
    static final class ConnectorThreadLocalEvent extends LocalEvent {
        private final AbstractAdConnector connector;
        private final LocalEvent event;

        ConnectorThreadLocalEvent(AbstractAdConnector connector, LocalEvent event) {
            this.connector = connector;
            this.event = event;
        }

        @Override
        public void onEvent(final JSONObject data, final Object... params) {
            // data and the params array are captured as they are; if dispatch already happens on
            // the connector thread the event runs before onEvent returns.
            connector.runOnConnectorThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    event.onEvent(data, params);
                }
            });
        }
    }

    /** Runs a script's answer on the connector thread. */
    static final class ConnectorThreadJsCallback implements JsCallback {
        private final AbstractAdConnector connector;
        private final JsCallback callback;

        ConnectorThreadJsCallback(AbstractAdConnector connector, JsCallback callback) {
            this.connector = connector;
            this.callback = callback;
        }

        @Override
        public void onResult(final String result) {
            // Both result and error follow runOnConnectorThread: inline when the answer arrives on
            // the connector thread, queued otherwise.
            connector.runOnConnectorThread(new SafeRunnable() {
                @Override
                public void safeRun() throws Exception {
                    callback.onResult(result);
                }
            });
        }

        @Override
        public void onError(final String error) {
            connector.runOnConnectorThread(new SafeRunnable() {
                @Override
                public void safeRun() throws Exception {
                    callback.onError(error);
                }
            });
        }
    }

    /**
     * Built by replaceOnClickListener and run through runOnMainThread; the agent is looked up when
     * the task runs, not when it is built.
     */
    static final class ReplaceClickListenerTask extends SafeRunnable {
        private final AbstractAdConnector connector;
        private final View view;
        private final View.OnClickListener listener;

        ReplaceClickListenerTask(AbstractAdConnector connector, View view, View.OnClickListener listener) {
            this.connector = connector;
            this.view = view;
            this.listener = listener;
        }

        @Override
        public void safeRun() {
            connector.getAgent().replaceOnClickListener(view, listener);
        }
    }

    /**
     * Same pattern as ReplaceClickListenerTask, calling the agent's touch-listener replacement.
     */
    static final class ReplaceTouchListenerTask extends SafeRunnable {
        private final AbstractAdConnector connector;
        private final View view;
        private final View.OnTouchListener listener;

        ReplaceTouchListenerTask(AbstractAdConnector connector, View view, View.OnTouchListener listener) {
            this.connector = connector;
            this.view = view;
            this.listener = listener;
        }

        @Override
        public void safeRun() {
            connector.getAgent().replaceOnTouchListener(view, listener);
        }
    }

    /**
     * Holds the View and calls the agent's View-based completion overload when run.
     */
    static final class ReplaceViewCompletionListenerTask extends SafeRunnable {
        private final AbstractAdConnector connector;
        private final View view;
        private final MediaPlayer.OnCompletionListener listener;

        ReplaceViewCompletionListenerTask(AbstractAdConnector connector, View view, MediaPlayer.OnCompletionListener listener) {
            this.connector = connector;
            this.view = view;
            this.listener = listener;
        }

        @Override
        public void safeRun() {
            connector.getAgent().replaceOnMediaCompletionListener(view, listener);
        }
    }

    /**
     * Holds the MediaPlayer itself and calls the agent's player-based completion overload when
     * run.
     */
    static final class ReplacePlayerCompletionListenerTask extends SafeRunnable {
        private final AbstractAdConnector connector;
        private final MediaPlayer player;
        private final MediaPlayer.OnCompletionListener listener;

        ReplacePlayerCompletionListenerTask(AbstractAdConnector connector, MediaPlayer player, MediaPlayer.OnCompletionListener listener) {
            this.connector = connector;
            this.player = player;
            this.listener = listener;
        }

        @Override
        public void safeRun() {
            connector.getAgent().replaceOnMediaCompletionListener(player, listener);
        }
    }

    /**
     * Holds the View and calls the agent's prepared-listener replacement when run on the
     * main-thread path.
     */
    static final class ReplacePreparedListenerTask extends SafeRunnable {
        private final AbstractAdConnector connector;
        private final View view;
        private final MediaPlayer.OnPreparedListener listener;

        ReplacePreparedListenerTask(AbstractAdConnector connector, View view, MediaPlayer.OnPreparedListener listener) {
            this.connector = connector;
            this.view = view;
            this.listener = listener;
        }

        @Override
        public void safeRun() {
            connector.getAgent().replaceOnMediaPreparedListener(view, listener);
        }
    }
}
