/*
 * Accepts a field during the search through a cached object only when its current value is a
 * non-null NativeAdBase, so a field declared as Object that holds an ad still matches. The field's
 * type must also be non-null.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdBase;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class NativeAdFieldChecker implements ObjectFieldChecker {
   private FacebookNativeAdHook integration;

   NativeAdFieldChecker(FacebookNativeAdHook integration) {
      this.integration = integration;
   }

   @Override
   public final boolean check(ObjectField field) {
      if (field.getField().getType() != null && field.getValue() != null && field.getValue() instanceof NativeAdBase) {
         return true;
      } else {
         return false;
      }
   }
}
