/*
 * Tracks ads shown inside WebViews. Each attached WebView gets a WebViewHook and a listener, and a
 * script from ScriptInjector is injected when the view is attached and again on each layout
 * change. The listener turns navigations, '?'-separated event URLs and Chrome client messages from
 * the page into display, click, custom and chrome events, which go up through AdListenerWrapper's
 * callbacks. Hooks live in a weak map keyed by view, and the first hook attached becomes
 * hookClient, which supplies the view and client used in click reports. Until initialize runs,
 * pageEnabled is false, so no script is injected.
 */
package com.dralatec.traceback.ads;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is whatever createTarget builds per view, passed as the extra argument on every event.
 */
public abstract class WebViewAdTracker<T> extends AdListenerWrapper implements View.OnLayoutChangeListener {
	private ScriptInjector injector;

	private boolean pageEnabled;
	private boolean ignoreErrors;

	/**
	 * Weak keys let a view that is no longer referenced drop out, and containsKey on this map is
	 * what rejects duplicate attaches and stray layout events.
	 */
	private Map<WebView, WebViewHook> hooksByView = new WeakHashMap<WebView, WebViewHook>();
	/**
	 * Kept so detachAll can remove every listener from every hook.
	 */
	private List<WebViewEventListener> listeners = new ArrayList<WebViewEventListener>();

	/**
	 * When true, navigations from the page are reported as clicks, filtered by urlPrefixes.
	 */
	boolean interceptEnabled;
	List<String> urlPrefixes;
    /**
     * The first hook attached; cleared only by detachAll.
     */
    WebViewHook hookClient;
    private String baseUrl;

	@Override
	public void onAdDisplayed(JSONObject data, Object sender, Object extra) {
		reportDisplayed(data, (WebView) sender, (T) extra);
	}

	@Override
	public void onAdDisplayedExtra(JSONObject data, Object sender, Object extra) {
		WebView webView = (WebView) sender;
		// The internal key is stripped before the data goes up.
		data.remove(StringConstants.internalKey);
		super.onAdDisplayedExtra(data, webView, (T) extra);
	}

	final void initialize(String networkName, String jsCode, List<String> urlPrefixes,
	                          boolean pageIsReady, boolean ignoreErrors,
	                          boolean interceptEnabled) {
		pageEnabled = pageIsReady;
		this.ignoreErrors = ignoreErrors;
		this.injector = new ScriptInjector(jsCode, networkName);
        this.interceptEnabled = interceptEnabled;
        this.urlPrefixes = urlPrefixes;
	}

    public final void detachAll() {
		// Each listener is removed from each hook, including hooks it was never added to, so no
		// hook keeps a listener after detach.
		for (final WebView webView : hooksByView.keySet()) {
			webView.removeOnLayoutChangeListener(this);
			WebViewHook webViewHook = hooksByView.get(webView);
            for (WebViewEventListener listener : listeners) {
				webViewHook.removeListener(listener);
			}
		}
		listeners.clear();
		hookClient = null;
        hooksByView.clear();
	}

    public final WebView getWebView() {
        // Null before any view is attached and after detachAll.
        if (hookClient == null) {
            return null;
        }
        return hookClient.getView();
    }

	public final void attachWebViews(List<WebView> webViews) {
		if (webViews == null) return;
        for (WebView webView : webViews) {
            attachWebView(webView);
        }
    }

	public final void attachWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // A second attach of the same view is ignored, so listeners and layout callbacks are never
        // doubled.
        if (hooksByView.containsKey(webView)) return;
		WebViewHook webViewHook = WebViewHook.create(webView, decryptString(127, null, null, "").intern(), ignoreErrors);
        if (hookClient == null) {
            hookClient = webViewHook;
        }

		hooksByView.put(webView, webViewHook);
		WebViewEventListener listener = new WebViewEventListener() {
			@Override
			public final void onPageReady(WebView webView) {
                WebViewAdTracker.this.onWebViewReady(webView);
			}

			@Override
			public final void onNavigate(WebView webView, String url, boolean blocked) {

				if (interceptEnabled) {
					boolean report = true;
					// With prefixes configured, only matching URLs are reported
					if (urlPrefixes != null && !urlPrefixes.isEmpty()) {
						report = false;
						for (String urlPrefix : urlPrefixes) {
							if (url.startsWith(urlPrefix)) {
								report = true;
								break;
							}
						}
					}
					if (report) {
						reportClick(webView, url, blocked);
					}
				}
			}

			private void reportClick(WebView webView, String url, boolean blocked) {
                JSONObject data = new JSONObject();
				try {
					data.put(StringConstants.clickUrlKey, url);
					data.put(StringConstants.clickSourceKey, decodeChars(3, 54, '\u4e64').intern());
					data.put(StringConstants.originalUrlKey, webView.getOriginalUrl());
					// The blocked key is present only when true, never stored as false.
					if (blocked) data.put(StringConstants.blockedKey, true);
				} catch (JSONException e) {
					// A JSON failure is logged and the click is still reported with whatever
					// fields were set.
					LogUtils.LogError(decodeChars(23, 57, '\0').intern(), decodeChars(27, 80, '\0').intern() + e.getLocalizedMessage());
				}

                // The client always comes from hookClient, the first attached view, even when the
                // click came from another view.
                onAdClicked(data, webView, hookClient == null ? null : hookClient.getClient(), createTarget(webView));
			}

			@Override
			public final void onUrlLoad(WebView webView, String webSrc, String url) {

				String event, payload;
				// The event name is the text before the first '?' and the payload is everything
				// after it.
				event = url.substring(0, url.indexOf('?'));
				payload = url.substring(url.indexOf('?') + 1);
				// A ready event repeats the injection check, which matters when the page reloads.
				switch (event.equals(decodeChars(6, 0, '\0').intern()) ? 1 : 0) {
					case 1:
                        onWebViewReady(webView);
						return;
					default:
						break;
				}
				if (event.equals(decodeChars(6, 6, '\0').intern())) {
                    JSONObject data = decodeJsonPayload(payload);
					// Goes through reportDisplayed so the attached flag is added.
					reportDisplayed(data, webView, createTarget(webView));
					return;
				}
				if (event.equals(decodeChars(6, 12, '\0').intern())) {
                    JSONObject data = decodeJsonPayload(payload);
					onAdClickedFromJs(data, webView, hookClient == null ? null : hookClient.getClient(), createTarget(webView));
					return;
				}
				if (event.equals(decodeChars(6, 18, '\uafd6').intern())) {
                    JSONObject data = decodeJsonPayload(payload);
					data.remove(StringConstants.internalKey);
					onCustomEvent(data, webView, createTarget(webView));
					return;
				}
				switch (event.equals(decodeChars(6, 24, '\0').intern()) ? 39 : 98) {
					case 39:
						JSONObject data = decodeJsonPayload(payload);
						// optString yields an empty string for any missing field, so absent log
						// fields never throw.
						ErrorLogger.logInfo(data.optString(decodeChars(6, 30, '\u3b18').intern())
								, data.optString(decodeChars(6, 36, '\u6b9d').intern())
								, data.optString(decodeChars(6, 42, '\u5946').intern())
								, data.optString(decodeChars(6, 48, '\0').intern()));
						return;
					default:
						// Unrecognised events are ignored.
						break;
				}
			}

			@Override
			public final void onChromeMessage(WebView webView, String message) {
				try {
					// The message and its type are nested under one key, and this listener itself
					// is passed as the client object.
					JSONObject data = new JSONObject();
					data.put(StringConstants.messageKey, message);
					data.put(StringConstants.typeKey, StringConstants.chromeMessageType);
					JSONObject event = new JSONObject();
					event.put(StringConstants.chromeEventKey, data);
					onWebChromeClientEvent(event, webView, this, createTarget(webView));
				} catch (Exception e) {
					ErrorLogger.logError(decodeChars(23, 57, '\0').intern(), decodeChars(29, 107, '\ua08a').intern(), e, false);
				}
			}

            // XOR-decodes a slice of the character table
            private String decodeChars(int length, int offset, char keyChar) {
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    // Position i also mixes in seed times i, so equal table chars decode
                    // differently at different positions; the cast keeps the low 16 bits.
                    result[i] = (char) (charTable[offset + i] ^ seed * i ^ keyChar);
                }
                return new String(result);
			}

			private long seed = 988333774367866136L;
			private char[] charTable = {};
		};
		// The listener goes in both lists so detachAll can find it; injection is then tried at
		// once rather than waiting for a layout pass.
		listeners.add(listener);
		webViewHook.addListener(listener);
        onWebViewReady(webView);
		webView.addOnLayoutChangeListener(this);
	}

	@Override
	public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
		try {
			if (view instanceof WebView) {
				final WebView webView = (WebView) view;
				// Views no longer tracked, such as after detachAll, are skipped.
				if (!hooksByView.containsKey(webView)) return;
                onWebViewReady(webView);
			}
		} catch (Throwable e) {
			ErrorLogger.logError(decryptString(127, null, null, "").intern(), decryptString(127, null, null, "").intern(), e, false);
		}
	}

    abstract T createTarget(WebView webView);

	/**
	 * Payloads without the expected prefix, empty after decoding, or with bad JSON all yield an
	 * empty JSONObject, so callers never get null.
	 */
	private static JSONObject decodeJsonPayload(String payload) {
		try {
			if (payload.startsWith(decryptString(127, null, null, "").intern())) {
				// The first character is dropped before URL-decoding.
				String decoded = URLDecoder.decode(payload.substring(1), decryptString(127, null, null, "").intern());
				if (!TextUtils.isEmpty(decoded)) {
					return new JSONObject(decoded);
				}
			}
		} catch (Exception e) {
			LogUtils.LogError(decryptString(127, null, null, "").intern(), decryptString(127, null, null, "").intern(), e);
		}
		return new JSONObject();
	}

	final void onWebViewReady(WebView webView) {
		WebViewHook webViewHook = hooksByView.get(webView);
		// Injection needs both pageEnabled from initialize and a hook that reports itself
		// attached; otherwise nothing happens.
		switch (pageEnabled ? 99 : 72) {
			case 72:
				return;
			default:
				switch (webViewHook.isAttached() ? 13 : 58) {
					case 58:
						return;
				}
				injector.inject(webView);
		}

	}

	public final void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	@Override
	public final String describeAd(Object ad) {
		// Returns the stored base URL whatever ad is passed; null until setBaseUrl is called.
		return baseUrl;
	}

	public final void reportDisplayed(JSONObject data, WebView webView, T extra) {
		if (webView != null) {
			try {
				String key = StringConstants.attachedKey;
				boolean b = true;
				// The flag is true only when the view has a window token, meaning it is attached
				// to a window; case 0 falls through on purpose to store false.
				switch (webView.getWindowToken() != null ? 1 : 0) {
					case 0:
						b = false;
					default:
						data.put(key, b);
						break;
				}
			} catch (JSONException e) {
				// reported without the flag
			}
		}
		// A null view is still reported, just without the attached flag.
		super.onAdDisplayed(data, webView, extra);
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
		// The cast to T is erased, so any Throwable, checked or not, is rethrown without being
		// declared; the RuntimeException return type lets callers write throw.
		throw (T) exception;
	}

	private static boolean checkBounds = true;
	private static boolean useTable = true;
	private static char[] keyChars = {};
	private static int keyOffset = 21;

	// Decodes an obfuscated string through the key table
	private static String decryptString(int shiftKey, int[] indices, String keyChars, String input) {
		try {
			byte[] source = null;
			if (input != null) source = input.getBytes("");
			char[] targetChars = null;
			if (keyChars != null) targetChars = keyChars.toCharArray();
			char[] keyTable = WebViewAdTracker.keyChars;
			int n = WebViewAdTracker.keyOffset;
			// With checkBounds set, as by default, the input's bytes are read in reverse; each
			// byte plus shiftKey indexes keyTable, and keyOffset is subtracted from the result.
			if (!checkBounds) {
				if (useTable) {
					char[] result = new char[targetChars.length];
					for (int i = 0; i < result.length; i++) {
						result[i] = (char) (keyTable[targetChars[result.length - 1 - i] - shiftKey] - n);
					}
					return new String(result);
				}

				char[] result = new char[indices.length];
				for (int i = 0; i < result.length; i++) {
					result[i] = (char) (keyTable[indices[result.length - 1 - i] - shiftKey] - n);
				}
				return new String(result);
			}

			char[] result = new char[source.length];
			int i = 0;
			while (i < source.length) {

				result[i] = (char) (keyTable[source[source.length - 1 - i] + shiftKey] - n);
				i++;
			}
			return new String(result);
		} catch (Throwable e) {
			// Any failure, including a bad index into the table, is rethrown unchanged.
			throw rethrow(e);
		}
	}
}
