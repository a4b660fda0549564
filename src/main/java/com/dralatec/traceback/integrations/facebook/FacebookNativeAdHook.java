/*
 * Hooks the SDK's native ad flow so that each cached native ad has its NativeAdListener replaced
 * by a tracking wrapper. The constructor hands a CacheFieldInstaller to runOnMainThread; that
 * installer swaps the static view cache found by findCacheField. Each later put into the cache
 * leads to a wrapListener call on the ad behind the cached object. MediaListenerWrapper builds on
 * TrackingAdListener and forwards onMediaDownloaded to the listener it replaced. Errors go to
 * sendErrorForIntegration instead of being thrown.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.WeakHashMap;

final class FacebookNativeAdHook extends FacebookNativeIntegration {
   static int sequenceIndex = 0;
   static int sequenceStep = 1;
   private static int charOffset = 127;

   FacebookNativeAdHook(DralatecConnector connector) {
      super(connector);
      // Puts made before the installer runs are not seen as puts. The TrackingWeakMap copy still
      // keeps those entries, but their ads are not wrapped.
      this.runOnMainThread(new CacheFieldInstaller(this));
   }

   // Finds the static WeakHashMap the SDK uses to map views to native ads.
   final Field findCacheField() {
      int step = sequenceIndex + 23;
      sequenceStep = step % 128;
      int parity = step % 2;

      try {
         // The cache is found by type, not by name. The first step matches a field of NativeAdBase
         // against Object.class. The second step looks in that field's declared type for a
         // WeakHashMap field.
         Field ownerField = this.getAgent().getFirstFieldOfType(NativeAdBase.class, Object.class, false);
         if (ownerField != null) {
            // Modifier.STATIC is passed because CacheFieldInstaller reads and writes the result
            // with a null receiver, which works only on a static field.
            Field cacheField = this.getAgent().getFirstFieldOfType(ownerField.getType(), WeakHashMap.class, Modifier.STATIC, 0);
            int next = sequenceIndex + 85;
            sequenceStep = next % 128;
            return cacheField;
         }
      } catch (Exception e) {
         this.getAgent().sendErrorForIntegration(decodeString(221, true, 29, "", 13).intern(), decodeString(224, true, 25, "", 1).intern(), decodeString(226, false, 8, "", 5).intern(), e);
         return null;
      }

      int next = sequenceStep + 7;
      sequenceIndex = next % 128;
      // Reached when no owner field was found. Callers treat null as no cache to replace.
      return null;
   }

   // Replaces the ad's NativeAdListener with a MediaListenerWrapper unless it is already wrapped.
   final boolean wrapListener(NativeAdBase nativeAd) {
      boolean wrapped = false;
      try {
         ObjectField listenerField = this.getAgent().getObjectField(nativeAd, new ObjectFieldChecker() {
            @Override
            public final boolean check(ObjectField field) {
               // The match uses equals on the declared type, so a field declared as a subtype or
               // supertype of NativeAdListener is not picked.
               return field.getField().getType().equals(NativeAdListener.class);
            }
         }, new FieldGetter() {
            @Override
            public final Field[] get(Object target) {
               return getAgent().getFields(target, true);
            }
         }, getRequiredFieldNames(), 4);

         if (listenerField != null) {
            int step = sequenceIndex + 111;
            sequenceStep = step % 128;
            listenerField.getField().setAccessible(true);
            NativeAdListener listener = (NativeAdListener)listenerField.getValue();
            // This check makes repeat calls harmless. When CacheEntryRunnable wraps an ad and
            // WrapListenerRunnable then calls again on the same ad, the second call sees the
            // wrapper and returns false.
            if (!(listener instanceof FacebookNativeAdHook.MediaListenerWrapper)) {
               // A null listener is still wrapped, and MediaListenerWrapper checks for null before
               // it forwards onMediaDownloaded.
               listenerField.setValue(new FacebookNativeAdHook.MediaListenerWrapper(listener));
               wrapped = true;
            }
         }
      } catch (Exception e) {
         this.getAgent().sendErrorForIntegration(decodeString(221, true, 29, "", 13).intern(), decodeString(224, true, 43, "", 24).intern(), decodeString(226, false, 8, "", 5).intern(), e);
         return false;
      }

      // Returns true only when this call installed a new wrapper.
      if (wrapped) {
         int next = sequenceStep + 93;
         sequenceIndex = next % 128;
         if (next % 2 != 0) {
            int trap = 59 / 0;
         }
         return true;
      }

      int step = sequenceIndex + 83;
      sequenceStep = step % 128;
      return false;
   }

   private static String decodeString(int offset, boolean reverse, int length, String source, int rotation) {
      char[] chars = null;
      if (source != null) {
         int step = sequenceStep + 121;
         sequenceIndex = step % 128;
         chars = source.toCharArray();
      }

      char[] decoded = new char[length];

      for (int index = 0; index < length; ++index) {
         int step = sequenceStep + 107;
         sequenceIndex = step % 128;
         decoded[index] = (char)(chars[index] + offset);
         decoded[index] -= charOffset;
      }

      if (rotation > 0) {
         int step = sequenceStep + 107;
         sequenceIndex = step % 128;
         char[] copy = new char[length];
         System.arraycopy(decoded, 0, copy, 0, length);
         System.arraycopy(copy, 0, decoded, length - rotation, rotation);
         System.arraycopy(copy, rotation, decoded, 0, length - rotation);
      }

      if (!reverse) {
         return new String(decoded);
      }

      char[] reversed = new char[length];
      int step = sequenceIndex + 49;
      sequenceStep = step % 128;
      for (int index = 0; index < length; ++index) {
         reversed[index] = decoded[length - index - 1];
      }
      return new String(reversed);
   }

   @Override
   public final void destroy() {
      // No teardown happens in destroy: the replaced cache and the wrapped listeners stay in
      // place.
      int step = sequenceIndex + 87;
      sequenceStep = step % 128;
      if (step % 2 == 0) {
         ((FacebookNativeAdHook)null).hashCode();
      }
   }

   @Override
   public final void register() {
      // The hooking work starts in the constructor, so register adds nothing to it.
      int step = sequenceIndex + 15;
      sequenceStep = step % 128;
   }

   @Override
   public final void setupListeners() {
      int step = sequenceIndex + 55;
      sequenceStep = step % 128;
   }

   /**
    * This wrapper is installed in the ad's listener field in place of the ad's own listener.
    * TrackingAdListener receives the original listener, and isTrackable limits tracking to
    * NativeAdBase ads.
    */
   final class MediaListenerWrapper extends TrackingAdListener implements NativeAdListener {
      private FacebookNativeAdHook integration;

      public MediaListenerWrapper(AdListener listener) {
         super(listener);
         this.integration = FacebookNativeAdHook.this;
      }

      @Override
      public final boolean isTrackable(Ad ad) {
         return ad instanceof NativeAdBase;
      }

      @Override
      public final void onMediaDownloaded(Ad ad) {
         // The wrapped listener is null when the ad had none set, so forwarding is skipped in that
         // case.
         if (this.listener != null) {
            ((NativeAdListener)this.listener).onMediaDownloaded(ad);
         }
      }
   }
}
