/*
 * Tracks the ad lifecycle of the Chartboost SDK by replacing the SDK's delegate with a wrapper
 * that forwards its callbacks to the app's own delegate. For display, click, dismiss and reward
 * callbacks, the wrapper also queues a handler through onCallbackReceived. Those handlers share
 * per-ad state (type, random hash, location tag, a pending-impression flag, eventParams and
 * adInfo) and send events whose common fields come from buildAdEventParams. On display, SDK
 * internals and the ad WebView's object graph are searched by reflection for extra ad details, and
 * an extra impression event is sent once they are found. Registration hooks WebChromeClient
 * prompts, which are treated as clicks, and activity starts, which wrap the delegate and attach a
 * layout listener.
 */
package com.dralatec.traceback.integrations.chartboost;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.chartboost.sdk.CBImpressionActivity;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChartboostAdListener extends ConnectorAdListener {
	// Key and packed character table used by decodeString
	private static long cipherKey;
	/**
	 * Filled once by the static initializer with 759 chars. decodeString reads the slice from
	 * offset to offset+length, so each call must keep offset+length at or below 759. The largest
	 * slice used, 738+21, ends exactly at 759.
	 */
	private static char[] cipherTable;
	/**
	 * Set to 200 by the static initializer. It has package visibility, so other classes in this
	 * package can read it.
	 */
	static int retryDelay;

	static {
		// Any failure is rethrown unchecked through sneakyThrow. Class initialization then fails
		// and the JVM reports the error when the class is first used.
		try {
			cipherKey = 3316635031144252398L;
			// ByteBuffer is big-endian by default, so each pair of bytes becomes one char. get
			// throws BufferUnderflowException if fewer than 759 chars are available.
			char[] table = new char[759];
			ByteBuffer.wrap(""
					.getBytes("")).asCharBuffer().get(table, 0, 759);
			cipherTable = table;
			retryDelay = 200;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * adType, adTag and adHash describe the ad most recently reported by handleAdDisplayed. Later
	 * click, close and impression events reuse them.
	 */
	private Advertising.AdType adType;
	private String adTag;
	private int adHash;
	/**
	 * Set on display and cleared by the first matching close. It gates both handleAdClosed and
	 * sendPendingImpression.
	 */
	private boolean pendingImpression;
	/**
	 * Extra details found in the displayed ad's WebView. They are reset to null on every display
	 * and merged into click, close and video-completed events.
	 */
	JSONObject eventParams;
	private SafeRunnable initRunnable;

	/**
	 * Keeps handleActivityStarted from attaching more than one layout listener over this
	 * listener's lifetime.
	 */
	private boolean layoutListenerAdded;

	ChartboostAdListener(AbstractChartboostIntegration connector) {
		super(connector);
		// The runnable is created here and posted straight to the main thread, so it runs after
		// construction finishes on the calling thread.
		initRunnable = new DelayedRetryRunnable(this);
		layoutListenerAdded = false;

		postOnMainThread(initRunnable);
	}

	/**
	 * Holds string hashes of containers already returned by findNestedJsonObject. The shown code
	 * only ever adds to it, so a later search skips any container whose value hashes like an
	 * earlier one.
	 */
	private Set<Integer> seenHashes = new HashSet<>();
	/**
	 * Searches depth-first through the fields of containerObject, as listed by
	 * getAgent().getFields. It returns the first JSONObject field that has one key and whose
	 * second key's string hash is new. Recursion follows WeakReference referents and fields whose
	 * class name begins with a fixed prefix. visitedObjects is shared across the whole walk, so
	 * each object is examined at most once.
	 */
	private JSONObject findNestedJsonObject(Object containerObject, int recursion, Set<Object> visitedObjects) {
		// Limit the search depth
		if (recursion == 7) {
			// Depth starts at 0 and rises by 1 per level, so only objects at depths 0 through 6
			// have their fields read.
			return null;
		}
		if (containerObject == null) {
			return null;
		}

		// Prevent infinite recursion
		if (visitedObjects.contains(containerObject)) {
			return null;
		}
		// Only the root may be an Activity. An Activity reached through a field ends that branch.
		if (recursion > 0 && containerObject instanceof Activity) {
			return null;
		}

		// The object is recorded before its fields are scanned, so a field cycle that leads back
		// here returns null instead of looping.
		visitedObjects.add(containerObject);

		Field[] declaredFields = getAgent().getFields(containerObject, true);

		JSONObject retVal;
		for (Field field : declaredFields) {
			try {
				retVal = null;
				field.setAccessible(true);
				if (field.getType().equals(JSONObject.class)) {
					retVal = (JSONObject) field.get(containerObject);
					// The container must have the first key. Its second key's value is then
					// hashed. optString maps a missing value to the same string each time, so
					// among containers lacking that value only the first is ever returned.
					if (retVal != null && retVal.has(decodeString(199, 6, '\0').intern())) {
						if (!seenHashes.contains(retVal.optString(decodeString(205, 5, '\ufbc7').intern()).hashCode())) {
							seenHashes.add(retVal.optString(decodeString(205, 5, '\ufbc7').intern()).hashCode());
							return retVal;
						}
					}
					// A JSONObject that fails the checks is cleared here, so the non-null test
					// below cannot return it.
					retVal = null;
				} else if (field.get(containerObject) instanceof WeakReference &&
						((WeakReference) field.get(containerObject)).get() != null) {
					// A live WeakReference is searched through its referent at the next depth. A
					// cleared reference falls through to the next branch.
					retVal =
							findNestedJsonObject(((WeakReference) field.get(containerObject)).get(), recursion + 1, visitedObjects);
				} else if (field.get(containerObject) instanceof Object) {
					// instanceof Object is false for null, so null fields are skipped. Non-null
					// values are only descended into when their class name matches the prefix.
					retVal =
							field.get(containerObject).getClass().getName().startsWith(decodeString(210, 15, '\ub08f').intern()) ?
									findNestedJsonObject(field.get(containerObject), recursion + 1, visitedObjects) :
									null;
				}

				// The first non-null result from any field wins, and the remaining fields are not
				// read.
				if (retVal != null) {
					return retVal;
				}
			} catch (IllegalAccessException e) {
				// An unreadable field is logged and skipped, and the loop continues with the next
				// field.
				LogUtils.LogError(decodeString(50, 27, '\0').intern(), decodeString(225, 7, '\udb8d').intern()
						+ e.getLocalizedMessage());
			}
		}

		return null;
	}

	/**
	 * Scans the array in order and skips entries that are not objects. It returns the result field
	 * of the first entry whose name and value fields equal matcherKey and matcherValue, or null if
	 * none match. For example, with entries {name A, value V, result 1} and {name B, value V,
	 * result 2}, searching (B, V) returns "2". jsonArray must be non-null; callers run this inside
	 * a catch of Exception.
	 */
	private static String findValueByKey(JSONArray jsonArray, String matcherKey, String matcherValue) {
		JSONObject jsonObject;
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject == null) {
				continue;
			}
			if (jsonObject.optString(decodeString(496, 4, '\u9061').intern()).equals(matcherKey) &&
					jsonObject.optString(decodeString(500, 4, '\0').intern()).equals(matcherValue)) {
				return jsonObject.optString(decodeString(504, 5, '\0').intern());
			}
		}

		return null;
	}

	@Override
	public final void register() {
		// The WebChromeClient event key is extended with a suffix before registration, so only
		// that narrower event reaches handleWebChromeClient.
		registerForEvent(EVENT_WEB_CHROME_CLIENT + decodeString(0, 1, '\u163c').intern()
				+ decodeString(1, 30, '\0').intern(), new LocalEvent() {
			@Override
			public void onEvent(JSONObject jsonObj, Object... objects) {
				handleWebChromeClient(jsonObj);
			}
		});
		registerForEventOnMainThread(EVENT_ACTIVITY_STARTED, new LocalEvent() {
			@Override
			public void onEvent(JSONObject jsonObj, Object... objects) {
				// force is true here, so the wrapper is installed even when the app has set no
				// delegate yet.
				ensureDelegateWrapped(true);
				Activity activity = (Activity) getParam(0, objects);
				if (activity != null) {
					handleActivityStarted(activity);
				}
			}
		});
	}

	@Override
	public final void destroy() {
		// destroy and setupListeners build the same parameters, so removal matches exactly what
		// was registered.
		removeActivityListener(buildImpressionParams());
	}

	@Override
	public final void setupListeners() {
		setupActivityListener(buildImpressionParams());
	}

	/**
	 * Adds the shared event fields to a copy of params: adInfo entries for interstitials only, app
	 * id, location, ad type, the hash in hex (255 becomes "ff"), the integration name and the two
	 * version strings. JSONObject.put with a null value removes the key, so appId is simply absent
	 * until it is resolved. A JSONException is logged, and whatever was filled so far is returned.
	 */
	private JSONObject buildAdEventParams(JSONObject params, int adHash, Advertising.AdType adType, String location) {
		JSONObject eventParams = getAgent().copyJSONObject(params);
		try {
			if (adType == Advertising.AdType.INTERSTITIAL && adInfo != null) {
				getAgent().copyJSONEntries(eventParams, adInfo);
			}
			eventParams.put(decodeString(582, 7, '\u9104').intern(), appId);
			eventParams.put(decodeString(589, 10, '\0').intern(), location);
			eventParams.put(EVENT_KEY_AD_TYPE, adType.getValue());
			eventParams.put(EVENT_KEY_AD_HASH, Integer.toHexString(adHash));
			eventParams.put(EVENT_KEY_INTEGRATION, decodeString(599, 10, '\ub7d9').intern());
			eventParams.put(EVENT_KEY_IV, getConnector().getConnectorVersion());
			eventParams.put(EVENT_KEY_SIV, getConnector().getSdkVersion());
		} catch (JSONException e) {
			LogUtils.LogError(decodeString(50, 27, '\0').intern(), decodeString(609, 27, '\u9a98').intern()
					+ e.getLocalizedMessage());
		}

		return eventParams;
	}

	/**
	 * Builds a fresh object on each call. It holds the impression activity's class name, a string
	 * and a true flag. A JSONException is logged and the partly filled object is returned.
	 */
	private static JSONObject buildImpressionParams() {
		JSONObject impParams = new JSONObject();
		try {
			impParams.put(decodeString(121, 14, '\u3e23').intern(), CBImpressionActivity.class.getName());
			impParams.put(decodeString(135, 14, '\u084b').intern(), decodeString(1, 30, '\0').intern());
			impParams.put(decodeString(149, 18, '\u2e2f').intern(), true);
		} catch (JSONException e) {
			LogUtils.LogError(decodeString(50, 27, '\0').intern(), decodeString(167, 29, '\0').intern()
					+ e + decodeString(196, 3, '\u0d39').intern() + e.getLocalizedMessage());
		}

		return impParams;
	}

	/**
	 * Finds a single-letter class in the SDK package that has a Chartboost-typed field, via
	 * findClassInPackage with no excluded modifiers. It then reads that class's first declared
	 * field of type Chartboost with get(null), which treats the field as static. It returns null
	 * when no class or no such field is found.
	 */
	private Object findChartboostField() {
		try {
			Class<?> chartboostClazz = findClassInPackage(Chartboost.class, 0);
			if (chartboostClazz == null) {
				return null;
			}
			Field[] fields = chartboostClazz.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				if (!fields[i].getType().equals(Chartboost.class)) {
					continue;
				}
				fields[i].setAccessible(true);
				return fields[i].get(null);
			}
		} catch (IllegalAccessException e) {
			LogUtils.LogError(decodeString(50, 27, '\0').intern(), decodeString(271, 49, '\u59cd').intern() +
					e.getLocalizedMessage());
		}

		return null;
	}

	/**
	 * Uses the same class search, but looks for a SharedPreferences field and excludes public
	 * modifiers. It then statically reads the first declared field whose type is that same class.
	 */
	private Object findPrefsField() {
		try {
			Class<?> chartboostClazz = findClassInPackage(SharedPreferences.class, Modifier.PUBLIC);
			if (chartboostClazz == null) {
				return null;
			}
			Field[] fields = chartboostClazz.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				if (!fields[i].getType().equals(chartboostClazz)) {
					continue;
				}
				fields[i].setAccessible(true);
				return fields[i].get(null);
			}
		} catch (IllegalAccessException e) {
			LogUtils.LogError(decodeString(50, 27, '\0').intern(), decodeString(271, 49, '\u59cd').intern() +
					e.getLocalizedMessage());
		}

		return null;
	}

	/**
	 * Statically reads the first declared field of type Chartboost in the Chartboost class itself.
	 * It returns null when no such field exists or the read is refused.
	 */
	private static Chartboost findChartboostInstance() {
		try {
			Field[] fields = Chartboost.class.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].getType().equals(Chartboost.class)) {
					fields[i].setAccessible(true);
					return (Chartboost) fields[i].get(null);
				}
			}
		} catch (IllegalAccessException e) {
			LogUtils.LogError(decodeString(50, 27, '\0').intern(), decodeString(271, 49, '\u59cd').intern()
					+ e.getLocalizedMessage());
		}

		return null;
	}

	/**
	 * Tries the 26 names formed from the SDK package, a decoded one-character separator and each
	 * letter 'a' to 'z', in order. Missing classes are skipped. The first class for which
	 * getFirstFieldOfType finds a field of fieldType wins, with excludedModifiers passed as the
	 * last argument.
	 */
	private Class findClassInPackage(Class fieldType, int excludedModifiers) {
		Class candidate;
		for (char c = 'a'; c <= 'z'; c++) {
			try {
				candidate = Class.forName(Chartboost.class.getPackage().getName()
						+ decodeString(320, 1, '\udc47').intern() + c);
				if (getAgent().getFirstFieldOfType(candidate, fieldType, 0, excludedModifiers)
						!= null) {
					return candidate;
				}
			} catch (ClassNotFoundException e) { }
		}

		return null;
	}

	/**
	 * Same letter-by-letter search, but it matches a CBMediation-typed field, passing
	 * Modifier.STATIC as the third argument and 0 as the fourth.
	 */
	private Class findMediationClass() {
		Class candidate;
		for (char c = 'a'; c <= 'z'; c++) {
			try {
				candidate = Class.forName(Chartboost.class.getPackage().getName()
						+ decodeString(320, 1, '\udc47').intern() + c);
				if (getAgent().getFirstFieldOfType(candidate, Chartboost.CBMediation.class, Modifier.STATIC, 0)
						!= null) {
					return candidate;
				}
			} catch (ClassNotFoundException e) { }
		}

		return null;
	}

	/**
	 * Resolved lazily by the runnable posted in ensureDelegateWrapped, which writes it on the
	 * connector thread. It stays null until resolved, and once set the runnable returns at once.
	 */
	private String appId;
	private void handleWebChromeClient(JSONObject jsonObject) {
		String content;
		try {
			JSONObject params = jsonObject.optJSONObject(EVENT_KEY_WCC_PARAMS);
			// The raw prompt parameters are stripped before any checks, so they never travel
			// inside the outgoing click event built from jsonObject.
			jsonObject.remove(EVENT_KEY_WCC_PARAMS);
			if (params == null) {
				return;
			}
			if (!params.optString(EVENT_KEY_WCC_METHOD_NAME).equals(WCC_METHOD_ON_JS_PROMPT)) {
				return;
			}
			// The prompt message must itself be JSON. Otherwise a JSONException is raised and
			// reported through sendErrorForIntegration below.
			content = (new JSONObject(params.optString(EVENT_KEY_WCC_MESSAGE)))
					.optString(decodeString(31, 9, '\u1a25').intern());
			if (!decodeString(40, 7, '\ud994').intern().equals(content)) {
				return;
			}
			// On a match, the event is tagged with a click source and merged with the current ad's
			// extras. It is then sent using the hash, type and tag from the last display.
			jsonObject.put(EVENT_KEY_CLICK_SOURCE, decodeString(47, 3, '\ube14').intern());
			if (eventParams != null) {
				getAgent().copyJSONEntries(jsonObject, eventParams);
			}
			sendEvent(EVENT_AD_CLICKED, buildAdEventParams(jsonObject, adHash, adType, adTag));
		} catch (JSONException e) {
			getAgent()
					.sendErrorForIntegration(decodeString(50, 27, '\0').intern(), decodeString(77, 34, '\0').intern(),
							decodeString(111, 10, '\u0147').intern(), e);
		}
	}

	private void handleActivityStarted(Activity activity) {
		// addOnLayoutChangeListener exists from API 11 (HONEYCOMB), hence the version check. The
		// flag is set first, so later activity starts never add a second listener.
		if (!layoutListenerAdded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			layoutListenerAdded = true;
			activity.getWindow().getDecorView().addOnLayoutChangeListener(
					new LayoutChangeHandler(this));
		}
	}

	/**
	 * Starts tracking for a newly displayed ad. It resets per-ad state and, for interstitials,
	 * reads response details from SDK internals into adInfo. It sends the displayed event, then
	 * searches the ad WebView for extras. Each path that completes the extras sends the extra
	 * impression and returns. The last path passes a URL to a JS helper instead, leaving
	 * pendingImpression set.
	 */
	private void handleAdDisplayed(Advertising.AdType adType, String location) {
		LogUtils.LogDebug(decodeString(50, 27, '\0').intern(), adType + decodeString(321, 13, '\0').intern());
		pendingImpression = true;
		this.adType = adType;
		// Gives a value in [0, Integer.MAX_VALUE). For example, Math.random() of 0.5 gives
		// 1073741823, sent as hex "3fffffff".
		adHash = (int) (Math.random() * Integer.MAX_VALUE);
		adTag = location;
		// Cleared so details of the previous ad cannot reach this ad's events.
		adInfo = null;

		if (adType == Advertising.AdType.INTERSTITIAL) {
			// try to grab adInfo
			Field prefixField = getAgent()
					.getFirstFieldWithPrefix(Chartboost.class, decodeString(636, 24, '\u71b9').intern());
			if (prefixField != null) {
				try {
					prefixField.setAccessible(true);
					// When findChartboostInstance finds a value, the field is read statically with
					// null. Otherwise it is read on the object returned by findChartboostField.
					Object fieldValue = prefixField.get(findChartboostInstance() != null ?
							null :
							findChartboostField());
					if (fieldValue != null) {
						Field nestedField = getAgent()
								.getFirstFieldWithPrefix(fieldValue.getClass(), decodeString(660, 28, '\ucf18').intern());
						if (nestedField != null) {
							nestedField.setAccessible(true);
							Object nestedValue = nestedField.get(fieldValue);
							// The nested value's string form is parsed as JSON. A null value or
							// bad text throws here, and the error is reported by the catch below.
							JSONObject nestedJson =
									new JSONObject(nestedValue.toString());
							// Fields are copied only when the status field equals 200 (HTTP_OK).
							// getString throws on a missing key, which can leave adInfo partly
							// filled when the catch runs.
							if (nestedJson.optInt(decodeString(199, 6, '\0').intern()) == HttpURLConnection.HTTP_OK) {
								adInfo = new JSONObject();
								adInfo.put(decodeString(688, 17, '\0').intern(),
										nestedJson.getString(decodeString(705, 2, '\0').intern()));
								String destinationUrl = nestedJson.getString(decodeString(334, 4, '\0').intern());
								// The destination URL is stored only when it contains a fixed
								// substring. Package extraction below runs on the URL either way.
								if (destinationUrl.contains(decodeString(338, 3, '\ue529').intern())) {
									adInfo.put(EVENT_KEY_DESTINATION_URL, destinationUrl);
								}
								adInfo.put(EVENT_KEY_AD_PACKAGE, getAgent()
										.extractPackageNameFromString(nestedJson.getString(decodeString(334, 4, '\0').intern())));
								adInfo.put(decodeString(707, 12, '\0').intern(),
										new JSONObject(nestedJson.getString(decodeString(719, 8, '\u9137').intern()))
												.getString(decodeString(727, 11, '\u7ba3').intern()));
							}
						}
					}
				} catch (Exception e) {
					getAgent()
							.sendErrorForIntegration(decodeString(50, 27, '\0').intern(),
									decodeString(738, 21, '\ucd5a').intern() + e.getLocalizedMessage(),
									decodeString(111, 10, '\u0147').intern(), e);
				}
			}
		}
		// The displayed event is always sent. The extra impression goes out right away only when
		// adInfo already holds a destination URL.
		sendEvent(EVENT_AD_DISPLAYED, buildAdEventParams(new JSONObject(), adHash, adType, location));
		if (adInfo != null && adInfo.has(EVENT_KEY_DESTINATION_URL)) {
			sendEvent(EVENT_IMP_EXTRA, buildAdEventParams(new JSONObject(), adHash, adType, location));
		}

		// Reset before the WebView search, so events for this ad never carry the previous ad's
		// extras. It stays null when no WebView or container is found.
		eventParams = null;
		WebView wv =
				getAgent().getAdWebViewFromActivity(getAgent().getCurrentActivity(), -1, null);
		if (wv == null) {
			return;
		}
		// Each search gets a fresh visited set, while seenHashes persists across displays.
		JSONObject container = findNestedJsonObject(wv, 0, new HashSet<Object>());
		if (container == null) {
			return;
		}
		eventParams = new JSONObject();
		String dstUrl = container.optString(decodeString(334, 4, '\0').intern());
		// First path: a non-empty URL containing the fixed substring completes the extras. If the
		// put fails, the method returns without sending.
		if (!TextUtils.isEmpty(dstUrl) &&
				dstUrl.contains(decodeString(338, 3, '\ue529').intern())) {
			try {
				eventParams.put(EVENT_KEY_DESTINATION_URL, dstUrl);
				sendPendingImpression();
				return;
			} catch (JSONException ignored) {
				return;
			}
		}
		try {
			// If the intermediate object is missing, the call on null throws and is reported. A
			// missing array makes put remove the key, which matters to the check on eventParams
			// further down.
			eventParams.put(decodeString(341, 11, '\u6fc3').intern(),
					container.optJSONObject(decodeString(352, 6, '\0').intern())
							.optJSONArray(decodeString(341, 11, '\u6fc3').intern()));
		} catch (Exception e) {
			getAgent()
					.sendErrorForIntegration(decodeString(50, 27, '\0').intern(), decodeString(358, 25, '\ua892').intern(),
							decodeString(111, 10, '\u0147').intern(), e);
		}
		try {
			// try to grab advertising id
			JSONArray itemsArray = container.optJSONObject(decodeString(383, 7, '\0').intern())
					.optJSONArray(decodeString(390, 8, '\ud25e').intern());
			String advertisingId = findValueByKey(itemsArray, decodeString(398, 9, '\ud29f').intern(),
					decodeString(407, 5, '\0').intern());
			// The id is accepted only when it is non-empty and differs from a fixed constant. The
			// impression is then sent even if one of the puts failed.
			if (!TextUtils.isEmpty(advertisingId) &&
					!advertisingId.equals(decodeString(412, 14, '\0').intern())) {
				try {
					eventParams.put(EVENT_KEY_ADVERTISER_ID, advertisingId);
					eventParams.put(EVENT_KEY_ADVERTISER_ID_TYPE,
							Advertising.AdvertiserIdType.DOMAIN.getValue());
					eventParams.put(EVENT_KEY_ADVERTISER_ID_SOURCE,
							decodeString(398, 9, '\ud29f').intern());
				} catch (JSONException ignored) { }
				sendPendingImpression();
				return;
			}

			// otherwise hand the (possibly Base64 encoded) value to a utils JS function
			String encodedUrl = findValueByKey(itemsArray, decodeString(426, 6, '\u74b3').intern(),
					decodeString(407, 5, '\0').intern());
			if (!TextUtils.isEmpty(encodedUrl)) {
				String encoding = findValueByKey(itemsArray, decodeString(446, 8, '\0').intern(),
						decodeString(407, 5, '\0').intern());
				String decodedUrl = decodeString(454, 6, '\0').intern().equals(encoding) ?
						new String(Base64.decode(encodedUrl, Base64.DEFAULT)) : encodedUrl;
				callUtilsJsFunction(new JsResultCallback(this), decodeString(460, 11, '\0').intern(),
						decodedUrl);
				return;
			} else {
				// Neither value was found. The error is reported with no throwable, and the
				// impression is sent only if the array was stored earlier.
				getAgent().sendErrorForIntegration(decodeString(50, 27, '\0').intern(),
						decodeString(432, 14, '\ubccf').intern(), decodeString(111, 10, '\u0147').intern(), null);
				if (eventParams.has(decodeString(341, 11, '\u6fc3').intern())) {
					sendPendingImpression();
				}
			}
		} catch (Exception e) {
			getAgent()
					.sendErrorForIntegration(decodeString(50, 27, '\0').intern(),
							decodeString(471, 25, '\0').intern(), decodeString(111, 10, '\u0147').intern(), e);
		}
	}

	/**
	 * Uses the location passed by the callback rather than adTag, but the hash from the last
	 * display. The current extras are merged before the shared fields are added.
	 */
	private void handleAdClicked(Advertising.AdType adType, String location) {
		LogUtils.LogDebug(decodeString(50, 27, '\0').intern(), adType + decodeString(509, 11, '\uf871').intern());

		JSONObject clickedParams = new JSONObject();
		try {
			clickedParams.put(EVENT_KEY_CLICK_SOURCE, decodeString(520, 3, '\u90c2').intern());
		} catch (JSONException e) {
			LogUtils.LogError(decodeString(50, 27, '\0').intern(), decodeString(523, 27, '\ud1af').intern()
					+ e.getLocalizedMessage());
		}

		if (eventParams != null) {
			getAgent().copyJSONEntries(clickedParams, eventParams);
		}
		sendEvent(EVENT_AD_CLICKED, buildAdEventParams(clickedParams, adHash, adType, location));
	}

	/**
	 * Builds the shared fields first and then merges the extras. The reward is added only when
	 * positive, so a reward of 0 leaves the key absent.
	 */
	private void handleVideoCompleted(Advertising.AdType adType, String location, int reward) {
		LogUtils.LogDebug(decodeString(50, 27, '\0').intern(), adType + decodeString(550, 16, '\ufb97').intern());

		JSONObject videoEventParams =
				buildAdEventParams(new JSONObject(), adHash, adType, location);
		if (reward > 0) {
			try {
				videoEventParams.put(decodeString(566, 6, '\0').intern(), reward);
			} catch (JSONException ignored) { }
		}
		if (eventParams != null) {
			getAgent().copyJSONEntries(videoEventParams, eventParams);
		}
		sendEvent(EVENT_VIDEO_COMPLETED, videoEventParams);
	}

	/**
	 * pendingImpression makes this fire once per displayed ad. A second dismiss for the same ad
	 * sends nothing.
	 */
	private void handleAdClosed(Advertising.AdType type, String adTag) {
		if (pendingImpression) {
			LogUtils.LogDebug(decodeString(50, 27, '\0').intern(), type + decodeString(572, 10, '\u1587').intern());
			pendingImpression = false;

			JSONObject adClosedParams = new JSONObject();
			if (eventParams != null) {
				getAgent().copyJSONEntries(adClosedParams, eventParams);
			}
			sendEvent(EVENT_AD_CLOSED, buildAdEventParams(adClosedParams, adHash, type, adTag));
		}
	}

	/**
	 * Package visible so other classes can call it. It does not clear pendingImpression, so each
	 * call made while the ad is still open sends another extra impression.
	 */
	final void sendPendingImpression() {
		if (pendingImpression) {
			sendEvent(EVENT_IMP_EXTRA, buildAdEventParams(getAgent().copyJSONObject(eventParams), adHash, adType, adTag));
		}
	}

	/**
	 * Filled only for interstitials. buildAdEventParams merges it into every interstitial event
	 * until the next display clears it.
	 */
	private JSONObject adInfo;
	/**
	 * An inner class, so its handlers read and write the enclosing listener's ad state. Display,
	 * click, dismiss and reward callbacks queue a tracking handler through onCallbackReceived
	 * before calling the app's delegate. All other callbacks only forward.
	 */
	final class DelegateWrapper extends ChartboostDelegate {
		private static final long DELEGATE_CIPHER_KEY = -5288344969105343514L;
		private ChartboostDelegate wrappedDelegate;
		DelegateWrapper(ChartboostDelegate delegate) {
			super();
			wrappedDelegate = delegate;
			// A null delegate is replaced by an empty anonymous ChartboostDelegate, so every
			// forwarding call below can skip null checks.
			if(wrappedDelegate == null) {
				wrappedDelegate = new ChartboostDelegate() { };
			}
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			return wrappedDelegate.shouldRequestInterstitial(location);
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return wrappedDelegate.shouldDisplayInterstitial(location);
		}

		@Override
		public void didCacheInterstitial(String location) {
			wrappedDelegate.didCacheInterstitial(location);
		}

		@Override
		public void didFailToLoadInterstitial(String location,
											  CBError.CBImpressionError error) {
			wrappedDelegate.didFailToLoadInterstitial(location, error);
		}

		@Override
		public void didDismissInterstitial(final String location) {
			onCallbackReceived(new CallbackSafeRunnable() {
				@Override
				public void safeRun() {
					handleAdClosed(Advertising.AdType.INTERSTITIAL, location);
				}
			});
			wrappedDelegate.didDismissInterstitial(location);
		}

		@Override
		public void didCloseInterstitial(String location) {
			// Close callbacks are only forwarded. Ad-closed events come from the dismiss
			// callbacks.
			wrappedDelegate.didCloseInterstitial(location);
		}

		@Override
		public void didClickInterstitial(final String location) {
			onCallbackReceived(new CallbackSafeRunnable() {
				@Override
				public void safeRun() {
					handleAdClicked(Advertising.AdType.INTERSTITIAL, location);
				}
			});
			wrappedDelegate.didClickInterstitial(location);
		}

		@Override
		public void didDisplayInterstitial(final String location) {
			onCallbackReceived(new CallbackSafeRunnable() {
				@Override
				public void safeRun() {
					handleAdDisplayed(Advertising.AdType.INTERSTITIAL, location);
				}
			});
			wrappedDelegate.didDisplayInterstitial(location);
		}

		@Override
		public boolean shouldRequestMoreApps(String location) {
			return wrappedDelegate.shouldRequestMoreApps(location);
		}

		@Override
		public void didCacheMoreApps(String location) {
			wrappedDelegate.didCacheMoreApps(location);
		}

		@Override
		public boolean shouldDisplayMoreApps(String location) {
			return wrappedDelegate.shouldDisplayMoreApps(location);
		}

		@Override
		public void didFailToLoadMoreApps(String location,
										  CBError.CBImpressionError error) {
			wrappedDelegate.didFailToLoadMoreApps(location, error);
		}

		@Override
		public void didDismissMoreApps(final String location) {
			onCallbackReceived(new CallbackSafeRunnable() {
				@Override
				public void safeRun() {
					handleAdClosed(Advertising.AdType.APP_WALL, location);
				}
			});
			wrappedDelegate.didDismissMoreApps(location);
		}

		@Override
		public void didCloseMoreApps(String location) {
			wrappedDelegate.didCloseMoreApps(location);
		}

		@Override
		public void didClickMoreApps(final String location) {
			onCallbackReceived(new CallbackSafeRunnable() {
				@Override
				public void safeRun() {
					handleAdClicked(Advertising.AdType.APP_WALL, location);
				}
			});
			wrappedDelegate.didClickMoreApps(location);
		}

		@Override
		public void didDisplayMoreApps(final String location) {
			onCallbackReceived(new CallbackSafeRunnable() {
				@Override
				public void safeRun() {
					handleAdDisplayed(Advertising.AdType.APP_WALL, location);
				}
			});
			wrappedDelegate.didDisplayMoreApps(location);
		}

		@Override
		public void didFailToRecordClick(String location, CBError.CBClickError error) {
			wrappedDelegate.didFailToRecordClick(location, error);
		}

		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			return wrappedDelegate.shouldDisplayRewardedVideo(location);
		}

		@Override
		public void didCacheRewardedVideo(String location) {
			wrappedDelegate.didCacheRewardedVideo(location);
		}

		@Override
		public void didFailToLoadRewardedVideo(String location,
											   CBError.CBImpressionError error) {
			wrappedDelegate.didFailToLoadRewardedVideo(location, error);
		}

		@Override
		public void didDismissRewardedVideo(final String location) {
			onCallbackReceived(new CallbackSafeRunnable() {
				@Override
				public void safeRun() {
					handleAdClosed(Advertising.AdType.REWARDED_VIDEO, location);
				}
			});
			wrappedDelegate.didDismissRewardedVideo(location);
		}

		@Override
		public void didCloseRewardedVideo(String location) {
			wrappedDelegate.didCloseRewardedVideo(location);
		}

		@Override
		public void didClickRewardedVideo(final String location) {
			onCallbackReceived(new CallbackSafeRunnable() {
				@Override
				public void safeRun() {
					handleAdClicked(Advertising.AdType.REWARDED_VIDEO, location);
				}
			});
			wrappedDelegate.didClickRewardedVideo(location);
		}

		@Override
		public void didCompleteRewardedVideo(final String location, final int reward) {
			onCallbackReceived(new CallbackSafeRunnable() {
				@Override
				public void safeRun() {
					handleVideoCompleted(Advertising.AdType.REWARDED_VIDEO, location, reward);
				}
			});
			wrappedDelegate.didCompleteRewardedVideo(location, reward);
		}

		@Override
		public void didDisplayRewardedVideo(final String location) {
			onCallbackReceived(new CallbackSafeRunnable() {
				@Override
				public void safeRun() {
					handleAdDisplayed(Advertising.AdType.REWARDED_VIDEO, location);
				}
			});
			wrappedDelegate.didDisplayRewardedVideo(location);
		}

		@Override
		public void willDisplayVideo(String location) {
			wrappedDelegate.willDisplayVideo(location);
		}

		@Override
		public void didCacheInPlay(String location) {
			wrappedDelegate.didCacheInPlay(location);
		}

		@Override
		public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
			wrappedDelegate.didFailToLoadInPlay(location, error);
		}

		@Override
		public void didInitialize() {
			wrappedDelegate.didInitialize();
		}

		/**
		 * Not an override. The method is looked up by name on the wrapped delegate's own class.
		 * getDeclaredMethod ignores inherited methods, and any failure, including a missing
		 * method, is swallowed.
		 */
		public void didPauseClickForConfirmation() {
			try {
				wrappedDelegate.getClass()
						.getDeclaredMethod(decodeDelegateString(0, "", '\u12e7',
								"",
								"").intern()).invoke(wrappedDelegate);
			} catch (Throwable ignored) { }
		}

		/**
		 * Same lookup as the no-argument form, but it matches a method taking an Activity and
		 * passes the activity through.
		 */
		public void didPauseClickForConfirmation(Activity activity) {
			try {
				wrappedDelegate.getClass()
						.getDeclaredMethod(decodeDelegateString(0, "", '\u12e7',
								"",
								"").intern(), Activity.class).invoke(wrappedDelegate, activity);
			} catch (Throwable ignored) { }
		}

		// Decodes a string using a key stream derived from the seed and state characters
		private String decodeDelegateString(int offset, String seed, char mask, String data, String state) {
			char[] stateChars = state != null ? state.toCharArray() : null;
			char[] dataChars = data != null ? data.toCharArray() : null;
			char[] seedChars = seed != null ? seed.toCharArray() : null;
			char[] keyChars = seedChars.clone();
			char[] stepChars = stateChars.clone();
			keyChars[0] ^= mask;
			stepChars[2] += (char) offset;
			int length = dataChars.length;
			char[] result = new char[length];
			for (int i = 0; i < length; i++) {
				StringCipher.step(keyChars, stepChars, i);
				result[i] = (char) (int) (dataChars[i] ^ keyChars[(i + 3) % 4] ^ DELEGATE_CIPHER_KEY);
			}
			return new String(result);
		}
	}

	/**
	 * Returns false early when none of the three reflective lookups yields a value. It wraps when
	 * no delegate is set and force is true, or when a delegate is set that is not already a
	 * wrapper, and sends the start-display-timer event each time it wraps. && binds before ||, so
	 * with force false and no delegate nothing is wrapped and false is returned.
	 */
	final boolean ensureDelegateWrapped(boolean force) {
		if (!(findChartboostInstance() != null) &&
				!(findChartboostField() != null) &&
				!(findPrefsField() != null)) {
			return false;
		}
		if (Chartboost.getDelegate() == null && force ||
				Chartboost.getDelegate() != null && !(Chartboost.getDelegate() instanceof DelegateWrapper)) {
			LogUtils.LogDebug(decodeString(50, 27, '\0').intern(), decodeString(232, 39, '\0').intern());
			Chartboost.setDelegate(new DelegateWrapper(Chartboost.getDelegate()));
			sendEvent(EVENT_START_DISPLAY_TIMER, new JSONObject());
		}

		// Posted on every call that passes the early check. Once appId is known, the runnable
		// returns at once.
		postOnConnectorThread(new SafeRunnable() {
			private final long ownCipherKey = 6257573941579695966L;
			private final char[] ownCipherTable = {};

			@Override
			public void safeRun() {
				if (appId != null) {
					return;
				}
				// The app's private preferences file is read first, with null as the default for a
				// missing key.
				SharedPreferences sharedPreferences =
						getContext().getSharedPreferences(decodeOwnString(0, 7, '\u2cd9').intern(), Context.MODE_PRIVATE);
				appId = sharedPreferences.getString(decodeOwnString(7, 5, '\u752a').intern(), null);
				if (appId != null) {
					return;
				}
				// Fallback: the id is read as the first matching string on the SDK's mediation
				// class. It stays null when no such class is found.
				Class<?> mediationClass = findMediationClass();
				if (mediationClass == null) {
					return;
				}
				appId = getAgent().getFirstString(mediationClass, decodeOwnString(12, 15, '\u1d85').intern());
				LogUtils.LogDebug(decodeOwnString(27, 27, '\0').intern(),
						decodeOwnString(54, 17, '\0').intern() + appId);
			}

			// Decodes a string from this runnable's character table
			private String decodeOwnString(int offset, int length, char mask) {
				char[] chars = new char[length];
				for (int i = 0; i < length; i++) {
					chars[i] = (char) (int) (ownCipherTable[offset + i] ^ i * ownCipherKey ^ mask);
				}
				return new String(chars);
			}
		});

		return Chartboost.getDelegate() != null &&
				Chartboost.getDelegate() instanceof DelegateWrapper;
	}

	// Decodes a string from the packed character table
	private static String decodeString(int offset, int length, char mask) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (int) (cipherTable[offset + i] ^ i * cipherKey ^ mask);
		}
		return new String(chars);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
