/*
 * Gives each ad object of type T a WebViewAdTracker, either one shared tracker or one per ad
 * object, depending on the current DisplayOptions. showAd finds or creates that tracker, resets it
 * and loads it from the options, then asks the subclass for the ad's WebViews and attaches them.
 * It then reports the display to the parent listener with the first WebView, or with null when
 * there is none. closeAd and describeAd look up the same tracker, so for a given object they
 * expect showAd to have run first.
 */
package com.dralatec.traceback.ads;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

abstract public class AdViewHandler<T> extends AdListenerWrapper {

	/**
	 * Listener installed as the delegate of each newly created tracker.
	 */
	abstract IAdListener<WebView, T> createAdListener();

	abstract View getAdView(T adObject);

	abstract WebViewAdTracker createTracker();

	/**
	 * Subclasses append the ad's WebViews to the list; an empty list means none were found.
	 */
	abstract void collectWebViews(T adObject, List<WebView> out);

	@Override
	public void onAdDisplayed(JSONObject adInfo, Object provider, Object adObject) {
		// Unchecked casts: a provider that is not a WebView fails here, while null passes through.
		super.onAdDisplayedExtra(adInfo, (WebView)provider, (T)adObject);
	}

	/**
	 * Mutable settings read by showAd on every call; setters return this so calls can be chained.
	 */
	public class DisplayOptions {
		private String placement;
		private String label;
		private List<String> keywords;
		private boolean animated;
		private boolean hashTag;
		private boolean requireTag;
		boolean forceAttach;
		private boolean collectWebViews;
		private boolean logging;
		private boolean perObject;
		private AdViewHandler outer;

		public DisplayOptions(AdViewHandler outerInstance) {
			this.outer = outerInstance;
		}

        public final AdViewHandler<T>.DisplayOptions setLabel(String p_label) {
            this.label = p_label;
            return this;
        }

        public final AdViewHandler<T>.DisplayOptions setPlacement(String p_placement) {
            this.placement = p_placement;
            return this;
        }

        public final AdViewHandler<T>.DisplayOptions setKeywords(List<String> p_keywords) {
            this.keywords = p_keywords;
            return this;
        }

        public final AdViewHandler<T>.DisplayOptions setHashTag(boolean p_hashTag) {
            this.hashTag = p_hashTag;
            return this;
        }

        public final AdViewHandler<T>.DisplayOptions setAnimated(boolean p_animated) {
            this.animated = p_animated;
            return this;
        }

        public final AdViewHandler<T>.DisplayOptions setRequireTag(boolean p_requireTag) {
            this.requireTag = p_requireTag;
            return this;
        }

        public final AdViewHandler<T>.DisplayOptions setForceAttach(boolean p_forceAttach) {
            this.forceAttach = p_forceAttach;
            return this;
        }

        public final AdViewHandler<T>.DisplayOptions setCollectWebViews(boolean p_collectWebViews) {
            this.collectWebViews = p_collectWebViews;
            return this;
        }

        public final AdViewHandler<T>.DisplayOptions setLogging(boolean p_logging) {
            this.logging = p_logging;
            return this;
        }

        public final AdViewHandler<T>.DisplayOptions setPerObject(boolean p_perObject) {
            this.perObject = p_perObject;
            return this;
        }

		public DisplayOptions() {
		}

	}

	private WebViewAdTracker defaultTracker;
	/**
	 * Weak keys drop a tracker once its ad object is otherwise unreachable; lookup goes by the
	 * key's equals and hashCode.
	 */
	private Map<T, WebViewAdTracker> trackersByKey = new WeakHashMap<T, WebViewAdTracker>();

	AdViewHandler<T>.DisplayOptions options = new DisplayOptions();

	final void setOptions(AdViewHandler<T>.DisplayOptions p_options) {
		this.options = p_options;
	}

	/**
	 * Writes into whatever options object is current, including one passed to setOptions.
	 */
	final void setLabel(String p_label) {
		this.options.label = p_label;
	}

	void display(T p_adObject, String p_tag) {
		showAd(new JSONObject(), p_adObject, p_tag);
	}

	final void showAd(JSONObject adInfo, T adObject, String tag) {
		// The tag is required only when a placement is also set: requireTag true with an empty
		// placement gives false.
		boolean requireTag = this.options.requireTag && !TextUtils.isEmpty(this.options.placement);
		WebViewAdTracker tracker = null;
		if (this.options.perObject) {
			tracker = trackersByKey.get(adObject);
		} else {
			tracker = defaultTracker;
		}
		if (tracker == null) {
			tracker = createTracker();
			if (this.options.perObject) {
				trackersByKey.put(adObject, tracker);
			} else {
				defaultTracker = tracker;
			}
			tracker.setDelegate(createAdListener());
		}
		// Detaching first keeps WebViews from an earlier display of a reused tracker from staying
		// attached.
		tracker.detachAll();
		tracker.initialize(this.options.label, this.options.placement, this.options.keywords, requireTag, this.options.animated, this.options.logging);
		// May be replaced by a hash-based value in registerWebViews when hashTag is on.
		tracker.setBaseUrl(tag);
		if (!this.options.collectWebViews) {
			super.onAdDisplayed(adInfo, null, adObject);
			return;
		}
		List<WebView> webViews = new ArrayList<WebView>();
		collectWebViews(adObject, webViews);
		// A layout listener is installed when no WebViews were found or forceAttach is set. With 0
		// found, the display is reported with a null provider and nothing is attached. With
		// forceAttach and 2 found, the listener is added and both WebViews are still registered.
		if (webViews.size() == 0 || this.options.forceAttach) {
			View adView = getAdView(adObject);
			if (adView != null) {
				adView.addOnLayoutChangeListener(new AdViewLayoutListener(this, adObject));
			}
			if (webViews.size() == 0) {
				super.onAdDisplayed(adInfo, null, adObject);
				return;
			}
		}
		// The tracker is guaranteed to exist here because the lookup above created and stored it.
		registerWebViews(adObject, webViews);
		super.onAdDisplayed(adInfo, webViews.get(0), adObject);
	}

	void closeAd(T p_adObject) {
		// The shared or per-object tracker supplies the WebView reported with the close event.
		onAdClosed(new JSONObject(), (this.options.perObject ? trackersByKey.get(p_adObject) : defaultTracker).getWebView(), p_adObject);
	}

	private void registerWebViews(T p_adObject, List<WebView> webViews) {
		if (this.options.perObject) {
			trackersByKey.get(p_adObject).attachWebViews(webViews);
		} else {
			defaultTracker.attachWebViews(webViews);
		}
		if (this.options.hashTag) {
			if (this.options.perObject) {
				// Base URL becomes the hex of the first WebView's hashCode; for example, 255 gives
				// "ff".
				trackersByKey.get(p_adObject).setBaseUrl(Integer.toHexString(webViews.get(0).hashCode()));
			} else {
				defaultTracker.setBaseUrl(Integer.toHexString(webViews.get(0).hashCode()));
			}
		}
	}

	@Override
	protected final String describeAd(Object adObject) {
		return (this.options.perObject ? trackersByKey.get(adObject) : defaultTracker).describeAd(adObject);
	}
}
