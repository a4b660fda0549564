package com.dralatec.traceback.ads;

import android.view.View;

/** Told of the root views that come and go (ViewTracker). */
public interface ViewListener {
    /**
     * Called for a root view that has appeared; onViewRemoved is its counterpart.
     */
    void onViewAdded(View view);

    void onViewRemoved(View view);
}
