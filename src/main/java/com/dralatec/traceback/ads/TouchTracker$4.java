/*
 * Runnable that adds the overlay to the group so that it fills the group's whole area, then
 * registers the group's layout listener.
 */
package com.dralatec.traceback.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

final class TouchTracker$4 implements Runnable {
    private TouchTracker owner;
    private ViewGroup group;
    private RelativeLayout overlay;
    private View.OnLayoutChangeListener listener;

    TouchTracker$4(TouchTracker owner, ViewGroup group, RelativeLayout overlay, View.OnLayoutChangeListener listener) {
        this.owner = owner;
        this.group = group;
        this.overlay = overlay;
        this.listener = listener;
    }

    @Override
    public final void run() {
        group.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Removing before adding keeps the listener registered once, even when this runs again for
        // the same group.
        group.removeOnLayoutChangeListener(listener);
        group.addOnLayoutChangeListener(listener);
    }
}
