/*
 * Tracks full-screen ads shown through the Audience Network activity and turns their lifecycle
 * into analytics events sent through the superclass's sendEvent. register() subscribes to display,
 * extra-display, click and close events. On display it classifies the activity by an intent extra,
 * then either wraps the interstitial's listener or registers an AdActionReceiver for broadcasts
 * tagged with the ad id. It also pulls destination and final URLs from intent extras or, by
 * reflection, from fields. The instance fields are per-display state reset by the display handler
 * and read by the later click, close and broadcast paths, so a display must come first for those
 * paths to carry its data.
 */
package com.dralatec.traceback.integrations.facebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook Advertising Analytics.
 */
final class FacebookAdIntegration extends AdEventDecorator {

    /**
     * Registered per display when the interstitial listener cannot be wrapped; the close handler
     * and the receiver itself unregister it.
     */
    private AdActionReceiver receiver;
    /**
     * Copy of the latest display event without its timestamp; the wrapper and the receiver build
     * click and video events from fresh copies of it.
     */
    JSONObject adData;
    /**
     * Impression info saved by sendImpressionEvent; reset to null on each display, and once set it
     * blocks further impressions and is merged into later click, close and video-completed events.
     */
    JSONObject extras;
    /**
     * Ad source found by findReceiverAction at display time; it may be null when no source is
     * found.
     */
    String adSource;
    Advertising.AdType adType;
    /**
     * Last non-empty URL from a click event; the receiver reports it as the click URL, and display
     * resets it.
     */
    private String clickUrl;
    /**
     * Set by every click path; the wrapper and receiver send a click only while it is false, and
     * display resets it.
     */
    private boolean clicked;

    /**
     * Hands the connector to the superclass, which provides getAgent(), sendEvent and the
     * event-name constants used here.
     */
    FacebookAdIntegration(DralatecConnector integrator) {
        super(integrator);
    }

    /**
     * Starts watching the Audience Network activity; destroy() removes a listener built from the
     * same createActivityInfo description.
     */
    @Override
    public final void setupListeners() {
        setupActivityListener(createActivityInfo(AudienceNetworkActivity.class.getName()));
    }

    @Override
    public final void register() {
        // Event names are a base constant plus a separator and the same suffix that
        // createActivityInfo stores, so all four handlers match events for this listener.
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decode('\0', 1, 0).intern() + decode('\ueb82', 16, 1).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject event, Object... params) {
                // The second parameter of the event is the activity being shown.
                final Activity activity = (Activity) getParam(1, params);

                // Activities of none of the three ad kinds, and without one extra accepted action
                // name, are not treated as ads; one other action name yields a browser-displayed
                // event, and per-display state is left untouched.
                if (!isRewardedActivity(activity) && !isInterstitialActivity(activity) && !isVideoActivity(activity) &&
                        !decode('\0', 14, 160).intern().equals(getAdActionName(activity))) {
                    if (decode('\u1ac2', 7, 315).intern().equals(getAdActionName(activity))) {
                        sendEvent(EVENT_BROWSER_DISPLAYED, addAdEventFields(event, adType, adSource));
                    }
                    return;
                }

                // An interstitial whose listener can be wrapped needs no receiver; otherwise one
                // receiver listens for thirteen actions, each suffixed with the ad id (a null id
                // becomes the text "null", and then the receiver's id check never matches).
                if (!(isInterstitialActivity(activity) && startInterstitialListening(activity))) {
                    String adId = getAdIdFromIntent(activity);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(decode('\ucb29', 48, 698).intern() + adId);
                    filter.addAction(decode('\0', 40, 746).intern() + adId);
                    filter.addAction(decode('\u05eb', 40, 786).intern() + adId);
                    filter.addAction(decode('\ua8a9', 38, 826).intern() + adId);
                    filter.addAction(decode('\udb62', 36, 864).intern() + adId);
                    filter.addAction(decode('\u6a7e', 46, 900).intern() + adId);
                    filter.addAction(decode('\0', 41, 946).intern() + adId);
                    filter.addAction(decode('\u815c', 39, 987).intern() + adId);
                    filter.addAction(decode('\u5653', 38, 1026).intern() + adId);
                    filter.addAction(decode('\u19d1', 42, 1064).intern() + adId);
                    filter.addAction(decode('\0', 57, 1106).intern() + adId);
                    filter.addAction(decode('\u36c3', 54, 1163).intern() + adId);
                    filter.addAction(decode('\ud925', 53, 1217).intern() + adId);
                    receiver = new AdActionReceiver(adId);
                    LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
                }

                // The timestamp is removed so events built from this copy later do not reuse the
                // display time.
                adData = getAgent().copyJSONObject(event);
                adData.remove(EVENT_KEY_TIMESTAMP);
                // Click state from a previous ad must not leak into this one.
                clickUrl = null;
                clicked = false;

                // Rewarded and interstitial names both map to INTERSTITIAL; otherwise
                // isVideoActivity selects VIDEO, and the remaining accepted action gets
                // REWARDED_VIDEO.
                if (isRewardedActivity(activity) || isInterstitialActivity(activity)) {
                    adType = Advertising.AdType.INTERSTITIAL;
                }
                else {
                    adType = isVideoActivity(activity) ? Advertising.AdType.VIDEO : Advertising.AdType.REWARDED_VIDEO;
                }

                adSource = findReceiverAction(activity, getAdIdFromIntent(activity));
                // Cleared before the impression step so sendImpressionEvent accepts the first
                // impression of this display.
                extras = null;

                // The display event goes out before any impression event for the same ad.
                sendEvent(EVENT_AD_DISPLAYED, addAdEventFields(event, adType, adSource));

                // A null result means no URL was found, and no impression is sent from this
                // handler.
                JSONObject adInfo = extractAdInfo(activity);
                if (adInfo != null) {
                    try {
                        // Carries the display event's ad hash onto the impression; a missing hash
                        // gives null, which org.json treats as removing the key.
                        adInfo.put(EVENT_KEY_AD_HASH, event.optString(EVENT_KEY_AD_HASH, null));
                    } catch (JSONException e) {}

                    sendImpressionEvent(adInfo);
                }
            }
        });

        registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + decode('\0', 1, 0).intern() + decode('\ueb82', 16, 1).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject event, Object... params) {
                // Extra impression data arrives separately and passes the same checks as the
                // display handler's own impression.
                sendImpressionEvent(event);
            }
        });

        registerForEvent(EVENT_INTG_AD_CLICKED + decode('\0', 1, 0).intern() + decode('\ueb82', 16, 1).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject event, Object... params) {
                // optString returns an empty string for a missing key, so only a real URL replaces
                // the stored clickUrl.
                String url = event.optString(EVENT_KEY_CLICK_URL);
                if (!TextUtils.isEmpty(url)) {
                    clickUrl = url;
                }

                // A click is sent from here only when isExcludedValue accepts the URL; it merges
                // impression extras and then marks the ad clicked so later click paths stay quiet.
                if (isExcludedValue(url)) {
                    if (extras != null) {
                        getAgent().copyJSONEntries(event, extras);
                    }

                    sendEvent(EVENT_AD_CLICKED, addAdEventFields(event, adType, adSource));
                    clicked = true;
                }
            }
        });

        registerForEvent(EVENT_INTG_AD_CLOSED + decode('\0', 1, 0).intern() + decode('\ueb82', 16, 1).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject event, Object... params) {
                // Same parameter layout as the display event: index 1 holds the activity.
                Activity activity = (Activity) getParam(1, params);

                // Uses the same gate as the display handler, so non-ad activities produce at most
                // a browser-closed event.
                if (!isRewardedActivity(activity) && !isInterstitialActivity(activity) && !isVideoActivity(activity) &&
                        !decode('\0', 14, 160).intern().equals(getAdActionName(activity))) {
                    if (decode('\u1ac2', 7, 315).intern().equals(getAdActionName(activity))) {
                        sendEvent(EVENT_BROWSER_CLOSED, addAdEventFields(event, adType, adSource));
                    }
                    return;
                }

                if (extras != null) {
                    getAgent().copyJSONEntries(event, extras);
                }

                sendEvent(EVENT_AD_CLOSED, addAdEventFields(event, adType, adSource));

                // Stops the broadcasts for this ad once it is closed.
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            }
        });
    }

    @Override
    public final void destroy() {
        removeActivityListener(createActivityInfo(AudienceNetworkActivity.class.getName()));
    }

    /**
     * Builds the listener description: the activity class name, the shared event suffix,
     * getWebViewJs() output and a boolean flag. A JSON failure is logged and the partly filled
     * object is still returned.
     */
    private JSONObject createActivityInfo(String className) {
        JSONObject activityInfo = new JSONObject();

        try {
            activityInfo.put(decode('\u6e17', 14, 17).intern(), className);
            activityInfo.put(decode('\ufd6e', 14, 31).intern(), decode('\ueb82', 16, 1).intern());
            activityInfo.put(decode('\0', 10, 45).intern(), getWebViewJs());
            activityInfo.put(decode('\u4261', 16, 55).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decode('\u5392', 35, 71).intern(), decode('\0', 29, 106).intern() + e + decode('\0', 3, 135).intern() + e.getLocalizedMessage());
        }

        return activityInfo;
    }

    /**
     * True for either of two action names; a missing action name counts as no match.
     */
    private boolean isVideoActivity(Activity activity) {
        String actionName = getAdActionName(activity);

        if (actionName == null) {
            return false;
        }

        if (actionName.equals(decode('\0', 5, 138).intern()) ||
                actionName.equals(decode('\u4554', 17, 143).intern())) {
            return true;
        }

        return false;
    }

    /**
     * True for either of two action names; a missing action name counts as no match.
     */
    private boolean isRewardedActivity(Activity activity) {
        String actionName = getAdActionName(activity);

        if (actionName == null) {
            return false;
        }

        if (actionName.equals(decode('\ucdba', 7, 174).intern()) ||
                actionName.equals(decode('\u55d4', 21, 181).intern())) {
            return true;
        }

        return false;
    }

    /**
     * True for any of five action names; extractAdInfo later splits these five into two lookup
     * routes.
     */
    private boolean isInterstitialActivity(Activity activity) {
        String actionName = getAdActionName(activity);

        if (actionName == null) {
            return false;
        }

        if (actionName.equals(decode('\0', 6, 202).intern()) ||
                actionName.equals(decode('\0', 25, 208).intern()) ||
                actionName.equals(decode('\u9ff8', 25, 233).intern()) ||
                actionName.equals(decode('\0', 28, 258).intern()) ||
                actionName.equals(decode('\0', 29, 286).intern())) {
            return true;
        }

        return false;
    }

    /**
     * Reads one intent extra as text. A missing bundle or key throws, which is reported and turned
     * into null, so every classifier simply returns false; each call reads the intent again.
     */
    private String getAdActionName(Activity activity) {
        try {
            return activity.getIntent().getExtras().get(decode('\0', 8, 322).intern()).toString();
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode('\u5392', 35, 71).intern(), decode('\0', 27, 330).intern(), decode('\ua2b7', 8, 357).intern(), e);
        }

        return null;
    }

    /**
     * Finds the ad's URLs by one of three routes and returns null when none succeeds. Three
     * interstitial names use a reflective search for a String field; the other two interstitial
     * names use findAdInFields. Non-interstitial ads use a URL read from extras or, failing that,
     * from a String field.
     */
    private JSONObject extractAdInfo(Activity activity) {
        JSONObject adInfo = null;

        if (isInterstitialActivity(activity)) {
            String actionName = getAdActionName(activity);

            if (actionName != null && (
                    actionName.equals(decode('\0', 6, 202).intern()) ||
                    actionName.equals(decode('\0', 25, 208).intern()) ||
                    actionName.equals(decode('\0', 29, 286).intern()))) {
                // The checker accepts only non-null String fields, and the getter lists fields
                // through getFields(object, true); the list and number are passed through to
                // getObjectField as given.
                ObjectField adObject = getAgent().getObjectField(
                        activity, new ObjectFieldChecker() {
                            @Override
                            public boolean check(ObjectField objectField) {
                                return objectField.getField().getType().equals(String.class)
                                        && objectField.getValue() != null;
                            }
                        },
                        new FieldGetter() {
                            @Override
                            public Field[] get(Object object) {
                                return getAgent().getFields(object, true);
                            }
                        },
                        Arrays.asList(decode('\u2a33', 13, 1297).intern()), 4);
                if (adObject != null) {
                    String destinationUrl = (String) adObject.getValue();
                    // The found string becomes the destination URL, and decodeRedirectUrl supplies
                    // the final URL.
                    adInfo = buildAdJson(destinationUrl, decodeRedirectUrl(destinationUrl), decode('\0', 6, 506).intern());
                }
            } else {
                adInfo = findAdInFields(activity);
            }
        } else {
            String redirectUrl = null;
            Bundle store = activity.getIntent().getExtras();

            if (store != null) {
                // A second key is tried only when the first is absent or null.
                Object value = store.get(decode('\0', 34, 365).intern());
                if (value == null) {
                    value = store.get(decode('\uadac', 6, 399).intern());
                }

                // The value may be plain text or gzip-compressed bytes; bytes that fail to
                // decompress leave redirectUrl null, which triggers the reflective fallback.
                if (value instanceof String) {
                    redirectUrl = (String) value;
                } else if (value instanceof byte[]) {
                    redirectUrl = decompressGzip((byte[]) value);
                }
            }

            if (redirectUrl == null) {
                // Same field search as the interstitial route, with a different number passed to
                // getObjectField.
                ObjectField adObject = getAgent().getObjectField(
                        activity, new ObjectFieldChecker() {
                            @Override
                            public boolean check(ObjectField objectField) {
                                return objectField.getField().getType().equals(String.class)
                                        && objectField.getValue() != null;
                            }
                        },
                        new FieldGetter() {
                            @Override
                            public Field[] get(Object object) {
                                return getAgent().getFields(object, true);
                            }
                        }, Arrays.asList(decode('\u2a33', 13, 1297).intern()), 5);
                if (adObject != null) {
                    redirectUrl = (String) adObject.getValue();
                }
            }

            if (redirectUrl != null) {
                // The URL is split into segments, and the key of each segment is its text before a
                // second separator. The first key matching either pattern wins and ends the loop;
                // if no key matches, adInfo stays null.
                String[] keyValues = redirectUrl.split(decode('\uf591', 7, 405).intern());
                String redirect = null;
                String destinationUrl = null;

                for (String value : keyValues) {
                    String[] keyValueArray = value.split(decode('\0', 4, 412).intern());
                    String key = keyValueArray[0];

                    Pattern pattern = Pattern.compile(decode('\0', 19, 416).intern());
                    Matcher matcher = pattern.matcher(key);
                    if (matcher.matches()) {
                        String type = matcher.group(1);
                        // The first pattern rebuilds a destination from the captured group,
                        // prefixed with the same string the URL was split on; redirect stays null,
                        // so no final URL is stored.
                        destinationUrl = decode('\uf591', 7, 405).intern() + type;
                        break;
                    }

                    pattern = Pattern.compile(decode('\0', 23, 435).intern());
                    matcher = pattern.matcher(key);
                    if (matcher.matches()) {
                        // The second pattern also derives a final URL by running the rebuilt
                        // destination through decodeRedirectUrl.
                        redirect = matcher.group(1);
                        destinationUrl = decode('\uf591', 7, 405).intern() + redirect;
                        redirect = decodeRedirectUrl(destinationUrl);
                        break;
                    }
                }

                if (destinationUrl != null) {
                    adInfo = buildAdJson(destinationUrl, redirect, decode('\u4ce1', 4, 458).intern());
                }
            }
        }

        return adInfo;
    }

    /**
     * With org.json, putting a null value removes the key, so a null finalUrl leaves
     * EVENT_KEY_FINAL_URL absent. sendImpressionEvent checks for exactly these keys.
     */
    private JSONObject buildAdJson(String destinationUrl, String finalUrl, String from) {
        JSONObject object = new JSONObject();

        try {
            object.put(EVENT_KEY_DESTINATION_URL, destinationUrl);
            object.put(EVENT_KEY_FINAL_URL, finalUrl);
            object.put(EVENT_KEY_IMP_EXTRA_SOURCE, from);
        } catch (JSONException e) {}

        return object;
    }

    /**
     * Returns null when the URL starts with the given prefix. Otherwise it takes the text after
     * the first occurrence of a five-character marker and URL-decodes it with the named charset. A
     * null input or a decoding failure is reported and yields null.
     */
    private String decodeRedirectUrl(String destinationUrl) {
        String url = null;

        try {
            if (!destinationUrl.startsWith(decode('\0', 12, 462).intern())) {
                // Adding 5 skips the marker itself, whose length is five characters.
                url = destinationUrl.substring(destinationUrl.indexOf(decode('\ub06c', 5, 474).intern()) + 5);
                url = URLDecoder.decode(url, decode('\u6050', 5, 479).intern());
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode('\u5392', 35, 71).intern(), decode('\0', 22, 484).intern(), decode('\ua2b7', 8, 357).intern(), e);
        }

        return url;
    }

    /**
     * Reads one extra object and its first List field, then searches each element, and then each
     * field of that element, with extractAdJson. The first hit is returned; reflection errors are
     * reported and end the search with null.
     */
    private JSONObject findAdInFields(Activity activity) {
        Bundle store = activity.getIntent().getExtras();
        Object adObject = store.get(decode('\uadb5', 14, 512).intern());

        if (adObject != null) {
            List resultsObject;

            try {
                resultsObject = (List) getAgent().getFirstFieldOfType(adObject.getClass(), List.class).get(adObject);
            }  catch (Exception e) {
                getAgent().sendErrorForIntegration(decode('\u5392', 35, 71).intern(), decode('\u9942', 49, 526).intern() + e.getLocalizedMessage(), decode('\ua2b7', 8, 357).intern(), e);
                return null;
            }

            if (resultsObject != null) {
                try {
                    // The definition matches fields of any type, because Object is searched
                    // without requiring an exact type.
                    FieldDefinition definition = getAgent().createFieldDefBuilder().setTypeToFind(Object.class).searchForExactType(false).build();

                    for (Object result : resultsObject) {
                        JSONObject object = extractAdJson(result);
                        if (object != null) {
                            return object;
                        }

                        for (Field field : getAgent().getFields(result.getClass(), definition)) {
                            object = extractAdJson(field.get(result));
                            if (object != null) {
                                return object;
                            }
                        }
                    }
                } catch (Exception e) {
                    getAgent().sendErrorForIntegration(decode('\u5392', 35, 71).intern(), decode('\u9942', 49, 526).intern() + e.getLocalizedMessage(), decode('\ua2b7', 8, 357).intern(), e);
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Looks up the first string in the object matching a fixed argument. It uses that string as
     * the destination and one of its query parameters as the final URL; null input or no string
     * gives null.
     */
    private JSONObject extractAdJson(Object fieldValue) {
        if (fieldValue != null) {
            String str = getAgent().getFirstString(fieldValue, decode('\u4d6b', 9, 575).intern());
            if (str != null) {
                return buildAdJson(str, getAgent().getQueryParameter(str, decode('\0', 4, 584).intern()), decode('\0', 6, 588).intern());
            }
        }

        return null;
    }

    /**
     * Any failure, including bytes that are not gzip, returns null instead of throwing, so the
     * caller can fall back to the field search.
     */
    private static String decompressGzip(byte[] compressedBytes) {
        String value;

        try {
            InputStream byteStream = new ByteArrayInputStream(compressedBytes);
            InputStream gzipStream = new GZIPInputStream(byteStream);
            value = readStream(gzipStream);
            gzipStream.close();
            byteStream.close();
        } catch (Exception e) {
            return null;
        }

        return value;
    }

    /**
     * Copies the whole stream in 4096-character chunks; InputStreamReader uses the platform
     * default charset.
     */
    private static String readStream(InputStream in) throws IOException {
        Writer out = new StringWriter();
        Reader reader = new InputStreamReader(in);
        char[] buffer = new char[4096];

        int count;
        while ((count = reader.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }

        String value = out.toString();
        out.close();
        reader.close();
        return value;
    }

    /**
     * Sends at most one impression per display, because extras is null only until the first
     * accepted impression. Info needs a final URL, a destination URL or an advertiser id; for
     * example, buildAdJson with a null final URL still has a destination and passes.
     */
    private void sendImpressionEvent(JSONObject eventInfo) {
        if (extras != null) {
            return;
        }

        if (!eventInfo.has(EVENT_KEY_FINAL_URL) &&
                !eventInfo.has(EVENT_KEY_DESTINATION_URL)) {
            if (!eventInfo.has(EVENT_KEY_ADVERTISER_ID)) {
                return;
            }
        }

        // The stored copy drops the timestamp so merging it into later events does not overwrite
        // their own time.
        extras = getAgent().copyJSONObject(eventInfo);
        extras.remove(EVENT_KEY_TIMESTAMP);

        sendEvent(EVENT_IMP_EXTRA, addAdEventFields(eventInfo, adType, adSource));
    }

    /**
     * Tries three extra keys in order and returns the value of the first one present. A missing
     * bundle is reported and yields null.
     */
    private String getAdIdFromIntent(Activity activity) {
        try {
            String[] adKeys = new String[]{
                    decode('\u8a1a', 8, 594).intern(),
                    decode('\ua396', 22, 602).intern(),
                    decode('\u3596', 30, 624).intern()};

            for (String key : adKeys) {
                if (activity.getIntent().getExtras().containsKey(key)) {
                    return activity.getIntent().getExtras().getString(key);
                }
            }
        }
        catch (Exception e) {
            getAgent().sendErrorForIntegration(decode('\u5392', 35, 71).intern(), decode('\0', 44, 654).intern() + e.getLocalizedMessage(), decode('\ua2b7', 8, 357).intern(), e);
        }

        return null;
    }

    /**
     * Finds a non-null InterstitialAd field on the activity and its InterstitialAdListener field.
     * It then posts the wrapping to the main thread and returns true as soon as the work is
     * posted, before the wrap actually happens. The caller uses true to skip registering a
     * receiver.
     */
    private boolean startInterstitialListening(final Activity activity) {
        try {
            final ObjectField objectField = getAgent().getObjectField(
                    activity, new ObjectFieldChecker() {
                        @Override
                        public boolean check(ObjectField objectField) {
                            return objectField.getField().getType().equals(InterstitialAd.class) &&
                                    objectField.getValue() != null;
                        }
                    },
                    new FieldGetter() {
                        @Override
                        public Field[] get(Object object) {
                            return getAgent().getFields(object, true);
                        }
                    }, Arrays.asList(decode('\u2a33', 13, 1297).intern()), 9);
            if (objectField == null) {
                return false;
            }

            final InterstitialAd interstitialAd = (InterstitialAd) objectField.getValue();
            final Field listenerField = getAgent().getFirstFieldOfType(objectField.getValue(), InterstitialAdListener.class);

            postOnMainThread(new SafeRunnable() {
                @Override
                public void safeRun() throws Exception {
                    InterstitialAdListener adListener = (InterstitialAdListener) listenerField.get(interstitialAd);

                    // A listener that is already wrapped is left alone, so repeated displays of
                    // the same ad do not stack wrappers.
                    if (!(adListener instanceof InterstitialListenerWrapper)) {
                        InterstitialListenerWrapper wrapper = new InterstitialListenerWrapper(adListener);
                        interstitialAd.setAdListener(wrapper);
                    }
                }
            });
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode('\u5392', 35, 71).intern(), decode('\u43c5', 27, 1270).intern(), decode('\ua2b7', 8, 357).intern(), e);
            return false;
        }

        return true;
    }

    /**
     * Prefers a non-empty source stored in the intent. Otherwise it collects every receiver
     * registered with LocalBroadcastManager through its HashMap fields, skips receivers whose
     * class name has a given prefix, and returns findAdFieldString for the first receiver whose
     * first matching string equals adId. Errors are reported and yield null.
     */
    private String findReceiverAction(Activity activity, String adId) {
        try {
            Bundle store = activity.getIntent().getExtras();
            if (store != null) {
                String key = store.getString(decode('\0', 11, 1310).intern());
                if (!TextUtils.isEmpty(key)) {
                    return key;
                }
            }

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
            List<Field> hashMapFields = findHashMapReceiverFields();
            List registeredReceivers = new ArrayList<Object>();

            for (Field hashMapField : hashMapFields) {
                // The maps are non-public fields, so access must be opened before reading them.
                hashMapField.setAccessible(true);
                registeredReceivers.addAll(
                        ((HashMap) hashMapField.get(broadcastManager)).keySet());
            }

            for (Object registered : registeredReceivers) {
                BroadcastReceiver receiver = (BroadcastReceiver) registered;

                // With a null adId no receiver can match, so each one is skipped and the method
                // returns null.
                if (receiver.getClass().getName().startsWith(decode('\0', 10, 1321).intern()) || adId == null) {
                    continue;
                }

                String actionFieldValue = getAgent().getFirstString(receiver, decode('\ub1f7', 20, 1331).intern());
                if (adId.equals(actionFieldValue)) {
                    return findAdFieldString(receiver);
                }
            }

            return null;
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode('\u5392', 35, 71).intern(), decode('\uc855', 24, 1351).intern(), decode('\ua2b7', 8, 357).intern(), e);
        }

        return null;
    }

    /**
     * Selects LocalBroadcastManager's declared HashMap fields whose generic type text contains a
     * given fragment; the order is whatever getDeclaredFields returns.
     */
    private static List<Field> findHashMapReceiverFields() {
        List<Field> hashMapFields = new ArrayList<Field>();
        Field[] fields = LocalBroadcastManager.class.getDeclaredFields();

        for (Field field : fields) {
            if (field.getType().equals(HashMap.class) &&
                    field.getGenericType()
                            .toString().contains(decode('\uca55', 17, 1375).intern())) {
                hashMapFields.add(field);
            }
        }

        return hashMapFields;
    }

    /**
     * Passes every callback on to the original listener when one exists. It adds click tracking
     * before the listener's own click callback and puts the original listener back on dismissal.
     */
    final class InterstitialListenerWrapper implements InterstitialAdListener {

        private InterstitialAdListener delegate;
        final FacebookAdIntegration integration = FacebookAdIntegration.this;

        InterstitialListenerWrapper(InterstitialAdListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (delegate != null) {
                delegate.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (delegate != null) {
                delegate.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Sends one click per display from adData plus any impression extras, only if no other
            // path has marked the ad clicked.
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    if (!clicked) {
                        JSONObject clickData = getAgent().copyJSONObject(adData);
                        if (extras != null) {
                            getAgent().copyJSONEntries(clickData, extras);
                        }
                        sendEvent(EVENT_AD_CLICKED, addAdEventFields(clickData, adType, adSource));
                        clicked = true;
                    }
                }
            });

            if (delegate != null) {
                delegate.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (delegate != null) {
                delegate.onLoggingImpression(ad);
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            if (delegate != null) {
                delegate.onInterstitialDisplayed(ad);
            }
        }

        @Override
        public void onInterstitialDismissed(final Ad ad) {
            // Restoring the original listener removes this wrapper, so the next display can wrap
            // the ad again.
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    if (ad instanceof InterstitialAd) {
                        ((InterstitialAd) ad).setAdListener(delegate);
                    }
                }
            });

            if (delegate != null) {
                delegate.onInterstitialDismissed(ad);
            }
        }
    }

    /**
     * Handles the per-ad broadcasts registered in the display handler; each action carries the ad
     * id after a separator.
     */
    final class AdActionReceiver extends BroadcastReceiver {

        private String adId;

        public AdActionReceiver(String adId) {
            this.adId = adId;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    // The first part of the action is its name and the second part its ad id;
                    // broadcasts for other ids are ignored.
                    String[] intentParams = intent.getAction().split(decodeAction(-116, -349938508, (short) 0, 2139305877, (byte) -42).intern());
                    String action = intentParams[0];
                    boolean isMainAction = intentParams[1].equals(adId);

                    if (!isMainAction || action == null) {
                        return;
                    }

                    // Two click actions: if the ad is not yet clicked and clickUrl is not an HTTP
                    // URL, a click is sent with a fixed click source and that URL, with extras
                    // merged when present. An HTTP clickUrl is cleared instead and no event is
                    // sent.
                    if (decodeAction(-80, -349938467, (short) 0, 2139305877, (byte) 118).intern().equals(action) ||
                            decodeAction(-77, -349938467, (short) 0, 2139305913, (byte) -35).intern().equals(action)) {
                        if (!clicked) {
                            if (!isHttpUrl(clickUrl)) {
                                String from = decodeAction(-115, -349938468, (short) 0, 2139305952, (byte) 100).intern();
                                JSONObject object = getAgent().copyJSONObject(adData);

                                try {
                                    object.put(EVENT_KEY_CLICK_SOURCE, from);
                                    object.put(EVENT_KEY_CLICK_URL, clickUrl);
                                } catch (JSONException e) {}

                                if (extras != null) {
                                    getAgent().copyJSONEntries(object, extras);
                                    sendEvent(EVENT_AD_CLICKED, addAdEventFields(object, adType, adSource));
                                } else {
                                    sendEvent(EVENT_AD_CLICKED, addAdEventFields(object, adType, adSource));
                                }
                                clicked = true;
                            } else {
                                clickUrl = null;
                            }
                        }
                        return;
                    }

                    // Two actions end listening for this ad. Three others send video started,
                    // completed or skipped events from copies of adData, and only the completed
                    // event merges extras.
                    if (decodeAction(-78, -349938467, (short) 0, 2139305953, (byte) 57).intern().equals(action) ||
                            decodeAction(-79, -349938467, (short) 0, 2139305991, (byte) 74).intern().equals(action)) {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(AdActionReceiver.this);
                    } else if (decodeAction(-72, -349938467, (short) 0, 2139306028, (byte) -71).intern().equals(action)) {
                        JSONObject startedAdData = getAgent().copyJSONObject(adData);
                        sendEvent(EVENT_VIDEO_STARTED, addAdEventFields(startedAdData, adType, adSource));
                    } else if (decodeAction(-76, -349938467, (short) 0, 2139306072, (byte) 95).intern().equals(action)) {
                        JSONObject completedAdData = getAgent().copyJSONObject(adData);
                        if (extras != null) {
                            getAgent().copyJSONEntries(completedAdData, extras);
                        }
                        sendEvent(EVENT_VIDEO_COMPLETED, addAdEventFields(completedAdData, adType, adSource));
                    } else if (decodeAction(-61, -349938467, (short) 0, 2139306112, (byte) -123).intern().equals(action)) {
                        JSONObject skippedAdData = getAgent().copyJSONObject(adData);
                        sendEvent(EVENT_VIDEO_SKIPPED, addAdEventFields(skippedAdData, adType, adSource));
                    }
                }
            });
        }
    }

    /**
     * Static accessors that return per-display state to code outside the instance.
     */
    static JSONObject access$7300(FacebookAdIntegration integration) {
        return integration.extras;
    }

    static String access$7400(FacebookAdIntegration integration) {
        return integration.adSource;
    }

    static Advertising.AdType access$7500(FacebookAdIntegration integration) {
        return integration.adType;
    }

    static JSONObject access$7900(FacebookAdIntegration integration) {
        return integration.adData;
    }

    // Sends the click of an ad (as AdActionReceiver does) with its source and URL.
    static void access$8400(FacebookAdIntegration integration, JSONObject adData, Advertising.AdType type, String source, String clickUrl, String from) {
        // Unlike the receiver path, this neither checks nor sets the clicked flag, so the caller
        // decides whether a click was already sent.
        JSONObject object = integration.getAgent().copyJSONObject(adData);
        try {
            object.put(integration.EVENT_KEY_CLICK_SOURCE, from);
            object.put(integration.EVENT_KEY_CLICK_URL, clickUrl);
        } catch (JSONException e) {}
        if (integration.extras != null) {
            integration.getAgent().copyJSONEntries(object, integration.extras);
        }
        integration.sendEvent(integration.EVENT_AD_CLICKED, integration.addAdEventFields(object, type, source));
    }

    // Decodes an obfuscated string from the shared character table.
    private static String decode(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each character is the table entry XORed with the index times sDecodeKey, truncated
            // to a char, and with the key argument; offset plus length must stay within the
            // 1392-entry table.
            chars[i] = (char) (sDecodeTable[offset + i] ^ i * sDecodeKey ^ key);
        }
        return new String(chars);
    }

    /**
     * The base, bias and character base below feed decodeAction's index, length and
     * first-character arithmetic.
     */
    private static int sActionTableBase = -2139305877;

    private static int sActionLengthBias = 117;

    private static byte[] sActionTable = {};

    private static int sActionCharBase = 349938566;

    // Decodes an obfuscated broadcast string; each character is derived from the previous one and the byte table.
    private static String decodeAction(int lengthSeed, int firstChar, short shift, int offset, byte mask) {
        StringBuilder builder = new StringBuilder();
        // The length is the seed plus the bias. A result of -1 means the length is read from the
        // table, and the table index then shifts one place later.
        int length = lengthSeed + sActionLengthBias;
        boolean lengthFromTable = length == -1;

        if (lengthFromTable) {
            length = (byte) (sActionTable[sActionTableBase + offset] + sActionLengthBias);
        }

        if (length > 0) {
            // The table is read backwards, starting at offset plus length minus 2 and decreasing
            // once per character.
            int index = sActionTableBase + (offset + length - 2) + (lengthFromTable ? 1 : 0);
            char c = (char) (sActionCharBase + firstChar);
            builder.append(c);

            for (int i = 1; i < length; i++) {
                // Each next character is the previous character plus the table byte adjusted by
                // shift and XORed with mask, so an error in one character carries into all later
                // ones.
                c = (char) (((byte) (sActionTable[index] + shift) ^ mask) + c);
                builder.append(c);
                index--;
            }
        }

        return builder.toString();
    }

    /**
     * The multiplier decode applies per character index.
     */
    private static long sDecodeKey = 4508066704131348826L;

    /**
     * Filled once by the static initializer; decode reads it by offset.
     */
    private static char[] sDecodeTable;

    static {
        try {
            char[] table = new char[1392];
            // ByteBuffer defaults to big-endian, so each pair of bytes forms one char. A failure
            // is rethrown unchecked, which makes class initialization fail.
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 1392);
            sDecodeTable = table;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * The unchecked generic cast lets a checked Throwable be thrown without declaring it.
     * Returning RuntimeException lets callers write throw for flow analysis, although the method
     * never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable paramThrowable) throws T {
        throw (T) paramThrowable;
    }

}
