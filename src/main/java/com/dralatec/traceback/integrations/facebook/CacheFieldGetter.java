/*
 * Supplies the field list for the search through a cached object by delegating to the agent's
 * getFields with true.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class CacheFieldGetter implements FieldGetter {
   private FacebookNativeAdHook integration;

   CacheFieldGetter(FacebookNativeAdHook integration) {
      this.integration = integration;
   }

   @Override
   public final Field[] get(Object target) {
      return this.integration.getAgent().getFields(target, true);
   }
}
