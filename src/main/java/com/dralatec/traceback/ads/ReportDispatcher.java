/*
 * Stores a string extra taken from an incoming Intent in TraceHelper preferences and later reports
 * it to an AttributionCallback. storeExtra writes the value only when none is stored yet. dispatch
 * posts a LoadTask to the main looper, which reads the stored value and, if one is present, builds
 * an attribute map from it. That map travels in a DispatchTask, which hands a SendTask to
 * MainThread2 and then clears the stored value; SendTask calls onAttribution. Preference keys,
 * separators and log texts come from the decodeString helpers.
 */
package com.dralatec.traceback.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;
import java.util.Map;

public final class ReportDispatcher implements AttributionSource {
   // Counters that are stepped alongside the real work; some branches depending on them throw on purpose.
   static int counterA = 0;
   static int counterB = 1;
   private static char keyA = '\uc133';
   private static char keyB = '\u15ec';
   private static char keyC = '\u9049';
   private static char keyD = '\ud056';

   static Map parseStoredParams(String value) {
      int next = counterA + 29;
      counterB = next % 128;
      Map<String, String> params;
      if (next % 2 == 0) {
         params = parseParams(value);
         int trap = 63 / 0;
      } else {
         params = parseParams(value);
      }

      int after = counterA + 123;
      counterB = after % 128;
      if (after % 2 == 0) {
         int length = ((Object[]) null).length;
      }

      return params;
   }

   @Override
   public final void dispatch(Context context, AttributionCallback callback) {
        // The handler is bound to the main looper, so LoadTask runs later on the main thread
        // rather than inside this call, whatever thread calls dispatch.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ReportDispatcher.LoadTask(this, context, callback));
        int next = counterB + 7;
        counterA = next % 128;
        if (next % 2 != 0) {
           ((ReportDispatcher) null).baseHashCode();
        }
    }

   /**
    * Splits value into pairs on one decoded separator, then splits each pair into key and value on
    * another; a later pair with the same key overwrites an earlier one, and any parts after the
    * second are ignored.
    */
   static Map<String, String> parseParams(String value) {
      Map<String, String> params = new HashMap<>();
      String[] pairs = value.split(decodeString("").intern());
      int count = pairs.length;
      int index = 0;

      while (index < count) {
         int next = counterA + 19;
         counterB = next % 128;

         String pair = pairs[index];

         try {
            // A pair without the inner separator yields a single part, so parts[1] throws; the
            // catch logs the pair text and parsing moves on to the next pair.
            String[] parts = pair.split(decodeString("").intern());
            params.put(parts[0], parts[1]);
         } catch (Exception e) {
            StringBuilder message = new StringBuilder();
            message.append(decodeString("").intern());
            message.append(pair);
            LogUtils.LogError(decodeString("").intern(), message.toString(), e);
         }

         ++index;
         int after = counterA + 3;
         counterB = after % 128;
      }

      return params;
   }

   /**
    * A null intent is ignored, and any Throwable inside is logged instead of being thrown to the
    * caller.
    */
   public static void storeExtra(Context context, Intent intent) {
      if (intent != null) {
         try {
            String stored = TraceHelper.getPreferences(context).getString(decodeString("").intern(), null);

            // Once a value is stored it is kept, so only the first intent after a clear is
            // recorded.
            if (stored != null) {
               int next = counterA + 43;
               counterB = next % 128;
               return;
            }

            String extra = intent.getStringExtra(decodeString("").intern());
            // A missing extra is replaced with a fixed decoded default, so a value is stored even
            // then.
            if (extra == null) {
               extra = decodeString("").intern();
               int next = counterB + 65;
               counterA = next % 128;
            } else {
               int next = counterB + 67;
               counterA = next % 128;
               if (next % 2 != 0) {
                  int trap = 96 / 0;
               }
            }

            TraceHelper.getPreferences(context).edit().putString(decodeString("").intern(), extra).apply();
         } catch (Throwable e) {
            LogUtils.LogError(decodeString("").intern(), decodeString("").intern());
            LogUtils.LogError(decodeString("").intern(), decodeString("").intern(), e);
         }
      }
   }

   static String loadStoredValue(Context context) {
      int next = counterA + 35;
      counterB = next % 128;
      String value = TraceHelper.getPreferences(context).getString(decodeString("").intern(), null);
      int after = counterA + 35;
      counterB = after % 128;
      return value;
   }

   static void clearStoredValue(Context context) {
      int next = counterA + 101;
      counterB = next % 128;
      // Writing null under the key makes loadStoredValue return null again, so LoadTask reports
      // nothing until storeExtra stores a new value.
      TraceHelper.getPreferences(context).edit().putString(decodeString("").intern(), null).apply();
      int after = counterA + 59;
      counterB = after % 128;
      if (after % 2 == 0) {
         int length = ((Object[]) null).length;
      }
   }

   static String decodeString(String encoded) {
      Object source;
      if (encoded != null) {
         source = encoded.toCharArray();
      } else {
         source = encoded;
      }

      char[] chars = (char[]) source;
      char[] decoded = new char[chars.length];
      char[] pair = new char[2];

      // Chars are consumed in pairs through CharCipher.transform with the keys passed in the order
      // B, A, C, D, so the encoded text has an even length.
      for (int index = 0; index < chars.length; index += 2) {
         int next = counterA + 119;
         counterB = next % 128;
         pair[0] = chars[index];
         pair[1] = chars[index + 1];
         CharCipher.transform(pair, keyB, keyA, keyC, keyD);
         decoded[index] = pair[0];
         decoded[index + 1] = pair[1];
         int after = counterB + 23;
         counterA = after % 128;
      }

      // The first decoded char holds the length of the text that follows it.
      String result = new String(decoded, 1, decoded[0]);
      int next = counterA + 27;
      counterB = next % 128;
      return result;
   }

   private int baseHashCode() {
      return super.hashCode();
   }

   /**
    * Carries the LoadTask, for its context and callback, together with the attribute map, on to
    * SendTask.
    */
   static final class DispatchTask extends SafeRunnable {
      final ReportDispatcher.LoadTask loader;
      final Map attributes;

      DispatchTask(ReportDispatcher.LoadTask loader, Map attributes) {
         this.loader = loader;
         this.attributes = attributes;
      }

      @Override
      public final void safeRun() throws Exception {
         // Clearing comes after the hand-off, and the attributes map already holds the stored
         // text, so the report still carries the value.
         MainThread2.runOnMainThread(new ReportDispatcher.SendTask(this));
         ReportDispatcher.clearStoredValue(this.loader.context);
      }
   }

   static final class LoadTask extends SafeRunnable {
      private static int counterA = 0;
      private static int counterB = 1;
      private static int[] seedTable = {};
      private ReportDispatcher reporter;
      final Context context;
      final AttributionCallback callback;

      LoadTask(ReportDispatcher reporter, Context context, AttributionCallback callback) {
         this.reporter = reporter;
         this.context = context;
         this.callback = callback;
      }

      @Override
      public final void safeRun() {
         // Without a stored value this task never reaches the callback.
         String stored = ReportDispatcher.loadStoredValue(this.context);

         if (stored != null) {
            // The raw stored text goes in under one decoded key, then each parsed pair is added; a
            // parsed key equal to that key replaces the raw entry.
            Map attributes = new HashMap<>();
            attributes.put(decodeString(new int[]{}, 8).intern(), stored);
            attributes.putAll(ReportDispatcher.parseStoredParams(stored));
            MainThread2.runOnMainThread(new ReportDispatcher.DispatchTask(this, attributes));
            int next = counterB + 23;
            counterA = next % 128;
         }

         int after = counterA + 55;
         counterB = after % 128;
         if (after % 2 == 0) {
            int trap = 87 / 0;
         }
      }

      /**
       * Each pair of ints gives four chars, the high then the low 16 bits of each int, run through
       * XteaCipher.xteaBlock with a fresh copy of seedTable. For example, ints 0x00410042 and
       * 0x00430044 give chars 0x41, 0x42, 0x43, 0x44 before the cipher step. The result keeps the
       * first length chars of the decoded buffer.
       */
      private static String decodeString(int[] encoded, int length) {
         char[] block = new char[4];
         char[] decoded = new char[encoded.length << 1];
         int[] key = (int[]) seedTable.clone();
         int index = 0;

         while (index < encoded.length) {
            int next = counterA + 57;
            counterB = next % 128;

            block[0] = (char) (encoded[index] >> 16);
            block[1] = (char) encoded[index];
            block[2] = (char) (encoded[index + 1] >> 16);
            block[3] = (char) encoded[index + 1];
            XteaCipher.xteaBlock(block, key, false);
            decoded[index << 1] = block[0];
            decoded[(index << 1) + 1] = block[1];
            decoded[(index << 1) + 2] = block[2];
            decoded[(index << 1) + 3] = block[3];
            index += 2;
            int after = counterB + 49;
            counterA = after % 128;
         }

         return new String(decoded, 0, length);
      }
   }

   /**
    * Final step of the chain: passes a decoded name and the attribute map to the callback, with
    * null as the third argument.
    */
   static final class SendTask extends SafeRunnable {
      private static int counterA = 0;
      private static int counterB = 1;
      private static long seedKey = 4125887917204004226L;
      private ReportDispatcher.DispatchTask owner;

      SendTask(ReportDispatcher.DispatchTask owner) {
         this.owner = owner;
      }

      @Override
      public final void safeRun() throws Exception {
         int next = counterB + 111;
         counterA = next % 128;

         if (next % 2 == 0) {
            this.owner.loader.callback.onAttribution(decodeString("").intern(), this.owner.attributes, null);
         } else {
            this.owner.loader.callback.onAttribution(decodeString("").intern(), this.owner.attributes, null);
            ((SendTask) null).baseHashCode();
         }
      }

      /**
       * The first char is a seed; each later char at position i is XORed with i times the seed and
       * with seedKey, and only the low 16 bits are kept, so the result is one char shorter than
       * the input. For example, with seed 3 the char at position 2 is XORed with 6 and with
       * seedKey.
       */
      private static String decodeString(String encoded) {
         Object source;
         if (encoded != null) {
            int next = counterA + 25;
            counterB = next % 128;
            if (next % 2 == 0) {
               source = encoded.toCharArray();
               ((SendTask) null).baseHashCode();
            } else {
               source = encoded.toCharArray();
            }
         } else {
            source = encoded;
         }

         char[] chars = (char[]) source;
         char seed = chars[0];
         char[] decoded = new char[chars.length - 1];

         for (int index = 1; index < chars.length; ++index) {
            int next = counterA + 77;
            counterB = next % 128;
            decoded[index - 1] = (char) (int) (chars[index] ^ index * seed ^ seedKey);
         }

         String result = new String(decoded);
         int next = counterA + 115;
         counterB = next % 128;
         if (next % 2 == 0) {
            ((SendTask) null).baseHashCode();
         }

         return result;
      }

      private int baseHashCode() {
         return super.hashCode();
      }
   }
}
