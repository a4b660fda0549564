package com.dralatec.traceback.ads;

public final class CharShuffler {
   // Moves chars whose mask bit is set into the first four slots (while room remains), the rest after them.
   public static char[] shuffleChars(long mask, char[] chars) {
      char[] result = new char[chars.length];
      int front = 0;
      int back = 4;

      for (int index = 0; index < chars.length; ++index) {
         boolean toFront;
         if ((mask >>> index & 1L) == 1L && front < 4 || back >= result.length) {
            toFront = true;
         } else {
            toFront = false;
         }

         if (toFront) {
            result[front] = chars[index];
            ++front;
         } else {
            result[back] = chars[index];
            ++back;
         }
      }

      return result;
   }
}
