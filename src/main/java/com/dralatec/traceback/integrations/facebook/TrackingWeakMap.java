/*
 * A WeakHashMap that takes the place of the SDK's view cache. It keeps normal map behaviour but,
 * on each put, posts a CacheEntryRunnable for the stored reference.
 */
package com.dralatec.traceback.integrations.facebook;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

// Schedules listener wrapping for every native ad view the SDK caches.
final class TrackingWeakMap extends WeakHashMap {
   final CacheFieldInstaller installer;

   TrackingWeakMap(CacheFieldInstaller installer, Map original) {
      super(original);
      this.installer = installer;
   }

   @Override
   public final Object put(Object key, Object value) {
      // A key that is not a View, or a value that is not a WeakReference, throws
      // ClassCastException here. The entry is then never stored and no runnable is posted.
      View view = (View)key;
      WeakReference reference = (WeakReference)value;
      this.installer.hook.runOnMainThread(new CacheEntryRunnable(this, reference));
      return super.put(view, reference);
   }
}
