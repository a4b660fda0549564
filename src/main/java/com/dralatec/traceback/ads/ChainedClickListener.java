/*
 * Combines two click listeners into one: on each click the second listener runs first, inside a
 * try block whose exceptions are logged through ErrorLogger, and then the first listener runs if
 * it is non-null. Static counters are advanced on each call and choose between branches. The log
 * texts come from decodeString, which runs pairs of chars through CharCipher.transform with the
 * four key chars.
 */
package com.dralatec.traceback.ads;

import android.view.View;

public final class ChainedClickListener implements View.OnClickListener {
   // Counters that are stepped alongside the real work; some branches depending on them throw on purpose.
   private static int counterA = 0;
   private static int counterB = 1;
   private static char keyA = '\ua3e8';
   private static char keyB = '\u676b';
   private static char keyC = '\u4969';
   private static char keyD = '\ud8bc';
   private View.OnClickListener firstListener;
   private View.OnClickListener secondListener;

   public ChainedClickListener(View.OnClickListener firstListener, View.OnClickListener secondListener) {
      this.firstListener = firstListener;
      this.secondListener = secondListener;
   }

   @Override
   public final void onClick(View view) {
      int next = counterA + 69;
      counterB = next % 128;
      boolean evenStep = next % 2 == 0;

      // Exceptions from the second listener are caught here, including a NullPointerException when
      // it is null, so the first listener still gets the click.
      try {
         if (!evenStep) {
            this.secondListener.onClick(view);
         } else {
            this.secondListener.onClick(view);
            int trap = 21 / 0;
         }
      } catch (Exception e) {
         ErrorLogger.logError(decodeString("").intern(), decodeString("").intern(), e, false);
      }

      // Unlike the second listener, the first is optional, and exceptions it throws are not caught
      // and reach the caller.
      if (this.firstListener != null) {
         int after = counterB + 29;
         counterA = after % 128;
         if (after % 2 == 0) {
            this.firstListener.onClick(view);
         } else {
            this.firstListener.onClick(view);
            int trap = 19 / 0;
         }
      }
   }

   private static String decodeString(String encoded) {
      Object source;
      if (encoded != null) {
         int next = counterA + 87;
         counterB = next % 128;
         if (next % 2 == 0) {
            source = encoded.toCharArray();
            int trap = 38 / 0;
         } else {
            source = encoded.toCharArray();
         }
      } else {
         source = encoded;
      }

      char[] chars = (char[]) source;
      char[] decoded = new char[chars.length];
      char[] pair = new char[2];

      // Input is consumed two chars at a time, so the encoded form has an even length; each pair
      // is transformed in place in pair and written back to the same positions.
      for (int index = 0; index < chars.length; ) {
         int next = counterA + 5;
         counterB = next % 128;
         if (next % 2 == 0) {
            pair[1] = chars[index];
            pair[0] = chars[index / 1];
            CharCipher.transform(pair, keyB, keyA, keyC, keyD);
            decoded[index] = pair[1];
            decoded[index >> 0] = pair[1];
            index += 78;
         } else {
            pair[0] = chars[index];
            pair[1] = chars[index + 1];
            CharCipher.transform(pair, keyB, keyA, keyC, keyD);
            decoded[index] = pair[0];
            decoded[index + 1] = pair[1];
            index += 2;
         }
      }

      // The first decoded char holds the length of the text that follows it.
      return new String(decoded, 1, decoded[0]);
   }
}
