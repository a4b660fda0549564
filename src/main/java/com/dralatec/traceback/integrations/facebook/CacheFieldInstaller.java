/*
 * Replaces the static view cache found by findCacheField with a TrackingWeakMap that holds the
 * same entries, so that later puts into the cache lead to listener wrapping. The hook's
 * constructor hands it to runOnMainThread. The hook is kept in a field that TrackingWeakMap and
 * CacheEntryRunnable read. Any exception during the lookup or the swap is reported through
 * sendErrorForIntegration, and the run then ends.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.WeakHashMap;

// Swaps the SDK's view cache for a TrackingWeakMap.
final class CacheFieldInstaller extends SafeRunnable {
   private static int sequenceA = 0;
   private static int sequenceB = 1;
   private static char[] table = new char[]{};
   private static boolean useBytes = true;
   private static boolean useChars = true;
   private static int key = 212;
   /**
    * TrackingWeakMap and CacheEntryRunnable read this field to reach the integration, so it stays
    * package-visible.
    */
   final FacebookNativeAdHook hook;

   CacheFieldInstaller(FacebookNativeAdHook hook) {
      this.hook = hook;
   }

   @Override
   public final void safeRun() throws UnsupportedEncodingException {
      int entryStep = sequenceB + 49;
      sequenceA = entryStep % 128;

      try {
         int step = FacebookNativeAdHook.sequenceIndex + 47;
         FacebookNativeAdHook.sequenceStep = step % 128;
         Field cacheField = this.hook.findCacheField();
         if (step % 2 == 0) {
            int trap = 20 / 0;
         }

         int next = FacebookNativeAdHook.sequenceIndex + 89;
         FacebookNativeAdHook.sequenceStep = next % 128;
         if (next % 2 == 0) {
            int length = ((Object[])null).length;
         }

         // findCacheField returns null when it finds no owner field or no static WeakHashMap, and
         // the SDK's cache is then left as it was.
         if (cacheField != null) {
            // setAccessible allows a non-public field to be read and written. get and set take
            // null as the receiver because the field is static.
            cacheField.setAccessible(true);
            WeakHashMap cache = (WeakHashMap)cacheField.get(null);
            // The TrackingWeakMap constructor copies the existing entries, so views cached before
            // the swap stay in the map. Only puts made after the swap schedule wrapping.
            cacheField.set(null, new TrackingWeakMap(this, cache));
         }
      } catch (Exception e) {
         // A failed cast or reflective access is reported here instead of being thrown. If the set
         // never completed, the SDK keeps its original map.
         this.hook.getAgent().sendErrorForIntegration(decodeString(null, 127, null, "").intern(), decodeString(null, 127, null, "").intern(), decodeString(null, 127, null, "").intern(), e);
         return;
      }

      int exitStep = sequenceA + 27;
      sequenceB = exitStep % 128;
   }

   private static String decodeString(int[] codes, int offset, String chars, String bytes) throws UnsupportedEncodingException {
      int index = 0;
      byte[] byteData = bytes != null ? bytes.getBytes("") : null;
      char[] charData = chars != null ? chars.toCharArray() : null;
      char[] lookup = table;
      int shift = key;

      if (useBytes) {
         int length = byteData.length;
         char[] decoded = new char[length];
         for (; index < length; ++index) {
            int step = sequenceB + 125;
            sequenceA = step % 128;
            decoded[index] = (char)(lookup[byteData[length - 1 - index] + offset] - shift);
         }
         return new String(decoded);
      }

      if (useChars) {
         int length = charData.length;
         char[] decoded = new char[length];
         while (index < length) {
            int step = sequenceB + 119;
            sequenceA = step % 128;
            if (step % 2 != 0) {
               decoded[index] = (char)(lookup[charData[length * index] * offset] >> shift);
               index += 100;
            } else {
               decoded[index] = (char)(lookup[charData[length - 1 - index] - offset] - shift);
               ++index;
            }
         }
         return new String(decoded);
      }

      int length = codes.length;
      char[] decoded = new char[length];
      for (int position = 0; position < length; ++position) {
         decoded[position] = (char)(lookup[codes[length - 1 - position] - offset] - shift);
      }
      return new String(decoded);
   }
}
