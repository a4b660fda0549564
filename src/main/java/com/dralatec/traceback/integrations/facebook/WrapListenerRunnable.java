/*
 * Runs wrapListener on one native ad from the main thread after CacheEntryRunnable's first wrap
 * succeeded. The ad already holds the wrapper by then, so unless its listener has since been
 * replaced, this call finds the wrapper and returns false. The result is not used.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdBase;
import com.dralatec.traceback.SafeRunnable;

final class WrapListenerRunnable extends SafeRunnable {
   private FacebookNativeAdHook integration;
   private NativeAdBase nativeAd;

   WrapListenerRunnable(FacebookNativeAdHook integration, NativeAdBase nativeAd) {
      this.integration = integration;
      this.nativeAd = nativeAd;
   }

   @Override
   public final void safeRun() {
      int step = FacebookNativeAdHook.sequenceIndex + 107;
      FacebookNativeAdHook.sequenceStep = step % 128;
      this.integration.wrapListener(this.nativeAd);
      int next = FacebookNativeAdHook.sequenceStep + 27;
      FacebookNativeAdHook.sequenceIndex = next % 128;
   }
}
