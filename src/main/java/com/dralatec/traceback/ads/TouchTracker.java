package com.dralatec.traceback.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatec.traceback.LogUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * This class tracks the last touch on the screen by placing touch-intercepting overlays on added views.
 *
 */
public final class TouchTracker {
	private static TouchTracker instance;
	private ViewFinder lastTouch = new ViewFinder(-1, -1, -1L, -1L);
	private Set<Object> listeners = new HashSet<>();
	private ViewListener watcher;
    Map<RelativeLayout, Object> overlayViews = new WeakHashMap<RelativeLayout, Object>();

    private boolean debug;

    private  TouchTracker() {
	}

    static {
        overlayViewId = 160766228;
    }



	/**
	 * Get the singleton instance of the touch tracker.
	 *
	 * @return The touch tracker singleton.
	 */
	public static synchronized TouchTracker getInstance() {
		if (instance == null) {
			instance = new TouchTracker();
		}
		return instance;
	}

	/**
	 * Attach the touch tracker to the base activity frame
	 */
	public synchronized void attach() {
		if (watcher == null) {
			watcher = new ViewListener() {
				@Override
				public void onViewAdded(View view) {

					if (view instanceof ViewGroup) {

						ViewGroup viewGroup = (ViewGroup) view;

						if (viewGroup.getContext() instanceof Activity) {
							viewGroup = findOverlayParent(viewGroup,
									(ViewGroup) ((Activity) viewGroup.getContext()).findViewById(android.R.id.content));
						}
						addOverlay(TouchTracker.this, viewGroup, createLayoutListener(TouchTracker.this, viewGroup));
					}
				}

				@Override
				public void onViewRemoved(View view) {
				}
			};
			ViewTracker.getInstance().addListener(watcher);
		}
	}

    private static boolean containsOnlyText(ViewGroup viewGroup) {
		try {
			if (viewGroup.getChildCount() == 0) {
				return false;
			}
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View view = viewGroup.getChildAt(i);
				if (!(view instanceof TextView)) {
					return false;
				}
			}
		} catch (Throwable t) {
			LogUtils.LogError(decodeString("").intern(), decodeString("").intern());
			return false;
		}
		return true;
	}

	/**
	 * Walks up from the content view towards the given view group and picks the group to overlay.
	 */
	static ViewGroup findOverlayParent(ViewGroup viewGroup, ViewGroup androidContent) {
		if (androidContent != null) {
			ViewGroup current = androidContent;
			ViewGroup lastCurrent = androidContent;
			while (current != null) {
				ViewParent parent = current.getParent();
				if (parent == viewGroup) {
					if (lastCurrent != current) {
						return lastCurrent;
					}
					break;
				}
				if (parent instanceof ViewGroup) {
					lastCurrent = current;
					current = (ViewGroup) parent;
				} else {
					break;
				}
			}
			return current;
		}
		return viewGroup;
	}

	static View.OnLayoutChangeListener createLayoutListener(TouchTracker tracker, ViewGroup viewGroup) {
		return new TouchTracker$1(tracker, viewGroup);
	}

	/**
	 * Adds the touch-intercepting overlay to the view group, unless it is already there
	 * or the group only holds text views.
	 */
	static void addOverlay(TouchTracker tracker, ViewGroup viewGroup, View.OnLayoutChangeListener onLayoutChangeListener) {
		if (viewGroup != null && viewGroup.findViewById(overlayViewId) == null && !containsOnlyText(viewGroup)) {
			TouchTracker$5 overlayLayout = new TouchTracker$5(tracker, viewGroup.getContext());
			synchronized (tracker) {
				tracker.overlayViews.put(overlayLayout, new Object());
			}
			overlayLayout.setId(overlayViewId);
			Runnable add = new TouchTracker$4(tracker, viewGroup, overlayLayout, onLayoutChangeListener);
			try {
				add.run();
			} catch (Exception e) {
				new Handler(Looper.getMainLooper()).post(new TouchTracker$2(tracker, add));
			}
		}
	}

	/**
	 * Get the last touch to have occurred on the screen.
	 *
	 * @return The last touch.
	 */
	public synchronized ViewFinder getLastTouch() {
		return lastTouch;
	}

	/**
	 * Set the last viewfinder that was touched on the screen.
	 *
	 * @param lastTouch The last viewfinder touched.
	 */
	synchronized void setLastTouch(ViewFinder lastTouch) {
		this.lastTouch = lastTouch;
	}

	/**
     * Set debug messages behavior.
     * @param debug Will print debug message if true.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

	/**
	 * Handle a new ViewFinder being touched; logs it when debug is on.
	 *
	 * @param v A ViewFinder that was touched.
	 */
	synchronized void notifyListeners(ViewFinder v) {
        if (debug) {
            LogUtils.LogDebug(decodeString("").intern(), decodeString("").intern() + v.getX() + decodeString("").intern() + v.getY() + decodeString("").intern());
        }
		for (Object listener : listeners) {
			// listeners are only iterated, no callback is invoked
		}
	}

    private static String decodeString(String s) {
        char[] from = s != null ? s.toCharArray() : null;
        char[] to = new char[from.length];
        char[] dec = new char[2];
        for (int i = 0; i < from.length; i += 2) {
            dec[0] = from[i];
            dec[1] = from[i + 1];
            CharCipher.decrypt(dec, keyB, keyA, keyC, keyD);
            to[i] = dec[0];
            to[i + 1] = dec[1];
        }
        return new String(to, 1, to[0]);
    }


    private static char keyA = '\uf96b';
    private static char keyB = '\u8264';
    private static char keyC = '\udb79';
    private static char keyD = '\uffd3';
    private static int overlayViewId;
}
