/*
 * Runs for each view-to-ad entry added to the replaced cache: it finds the native ad reachable
 * from the cached object and wraps that ad's listener. It reaches the hook through the owning
 * map's installer and searches the cached object's fields for a NativeAdBase value. It then calls
 * wrapListener, and when that returns true it posts a WrapListenerRunnable to the main thread.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdBase;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;

final class CacheEntryRunnable extends SafeRunnable {
   private TrackingWeakMap owner;
   private WeakReference reference;

   CacheEntryRunnable(TrackingWeakMap owner, WeakReference reference) {
      this.owner = owner;
      this.reference = reference;
   }

   @Override
   public final void safeRun() {
      // The stored reference can be null, or its referent can already be collected; in either case
      // the run ends with nothing done.
      if (this.reference != null) {
         Object cached = this.reference.get();
         if (cached != null) {
            FacebookNativeAdHook hook = this.owner.installer.hook;
            ObjectFieldChecker checker = new NativeAdFieldChecker(hook);
            FieldGetter getter = new CacheFieldGetter(hook);
            // The checker accepts only a field whose current value is a non-null NativeAdBase. A
            // null result means no such field was found, and the run then skips wrapping.
            ObjectField adField = hook.getAgent().getObjectField(cached, checker, getter, hook.getRequiredFieldNames(), 3);
            NativeAdBase nativeAd = null;
            if (adField != null) {
               int step = FacebookNativeAdHook.sequenceStep + 107;
               FacebookNativeAdHook.sequenceIndex = step % 128;
               nativeAd = (NativeAdBase)adField.getValue();
            } else {
               int step = FacebookNativeAdHook.sequenceStep + 117;
               FacebookNativeAdHook.sequenceIndex = step % 128;
            }

            if (nativeAd != null) {
               int step = FacebookNativeAdHook.sequenceStep + 67;
               FacebookNativeAdHook.sequenceIndex = step % 128;
               // A true result means this call installed a new wrapper; a false result covers an
               // ad that was already wrapped, has no listener field, or hit a caught error.
               boolean wrapped = hook.wrapListener(nativeAd);
               if (step % 2 != 0) {
                  int trap = 85 / 0;
               }

               if (wrapped) {
                  hook.postOnMainThread(new WrapListenerRunnable(hook, nativeAd));
               }

               int next = FacebookNativeAdHook.sequenceStep + 73;
               FacebookNativeAdHook.sequenceIndex = next % 128;
            }
         }
      }
   }
}
