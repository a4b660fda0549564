/*
 * Registers itself with ViewTracker on construction, and for each root view added it attaches a
 * LayoutListener and scans the tree at once. The scan recurses through every ViewGroup. A newly
 * matching, shown view goes into a weak map and gets a NestedLayoutListener built over its own
 * NestedAdLayoutManager, whose onLayoutChange reports the close and clears the map entry.
 */
package com.dralatec.traceback.ads;

import android.view.View;
import android.view.ViewGroup;

import com.dralatec.traceback.IViewAdListener;
import com.dralatec.traceback.ViewAdListener;
import com.dralatec.traceback.ViewFilter;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * One view ad: views of the class the ad's settings name, looked for in every root view after each layout.
 * The listener is told when one is shown and when it is no longer shown.
 */
public final class AdLayoutManager implements ViewListener {
    private String sessionKey;
    private JSONObject ad;
    private ViewFilter filter;
    /**
     * A do-nothing default, so any report made before setListener goes nowhere.
     */
    private IViewAdListener listener = new ViewAdListener();
    /**
     * Weak keys let a discarded view be garbage-collected without an explicit remove, and the map
     * keeps a view from being reported shown twice in a row.
     */
    private final Map<View, NestedAdLayoutManager> shown = new WeakHashMap<>();

    public AdLayoutManager(String sessionKey, JSONObject ad, ViewFilter filter) {
        update(sessionKey, ad, filter);
        ViewTracker.getInstance().addListener(this);
    }

    /**
     * Replaces only the session key; the ad settings and the filter stay as they were.
     */
    public void refresh(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void update(String sessionKey, JSONObject ad, ViewFilter filter) {
        this.sessionKey = sessionKey;
        this.ad = ad;
        this.filter = filter;
    }

    public void setListener(IViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Only the ViewTracker registration ends here; layout listeners already added to views stay
     * attached.
     */
    public void destroy() {
        ViewTracker.getInstance().removeListener(this);
    }

    @Override
    public void onViewAdded(View root) {
        root.addOnLayoutChangeListener(new LayoutListener(this));
        onLayoutChanged(root);
    }

    @Override
    public void onViewRemoved(View root) {
    }

    void onLayoutChanged(View view) {
        // All three conditions must hold: the settings name the view's class, the view is shown,
        // and it is not yet in the map. For example, a matching view that is hidden and then shown
        // again is reported again only if its nested listener removed it first.
        if (SessionTracker.namesClass(ad, view.getClass().getName()) && view.isShown() && !shown.containsKey(view)) {
            NestedAdLayoutManager nested = new NestedAdLayoutManager();
            shown.put(view, nested);
            view.addOnLayoutChangeListener(new NestedLayoutListener(nested));
            listener.onAdDisplayed(ad, view, SessionTracker.activityOf(view));
        }
        // Children are scanned whether or not the parent matched, so a matching view inside
        // another matching view is found as well.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                onLayoutChanged(group.getChildAt(i));
            }
        }
    }

    /** Watches one shown ad view. */
    final class NestedAdLayoutManager {
        void onLayoutChange(View view) {
            // remove returns null for a view no longer in the map, so a hidden view is reported
            // closed only once.
            if (!view.isShown() && shown.remove(view) != null) {
                listener.onAdClosed(ad, view, SessionTracker.activityOf(view));
            }
        }
    }
}
