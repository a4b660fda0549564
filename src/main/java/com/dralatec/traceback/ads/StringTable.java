/*
 * Holds three instance strings and one shared static string, each produced by decodeChars from a
 * slice of charTable, plus a method that joins textA, a one-character decoded string and a
 * caller's suffix. decodeChars XORs each table entry with its index times keyMultiplier and with a
 * per-call key. As in the companion holder, accessors step the static flowCounter and flowToggle
 * by a constant modulo 128, and some branch on the parity of the sum.
 */
package com.dralatec.traceback.ads;

public final class StringTable {
   // Control-flow counters; some parities deliberately run into a fault.
   private static int flowCounter = 0;
   private static int flowToggle = 1;
   /**
    * Multiplied by each index in decodeChars; the long result is cast down to char, so only the
    * low 16 bits of the product matter.
    */
   private static long keyMultiplier = -1421103311795282083L;
   private static char[] charTable = new char[0];
   /**
    * Static initializers run in textual order, so charTable and the two counters are already
    * assigned when this call runs.
    */
   private static String sharedText = decodeChars(15, (char)0, 62).intern();
   private String textA = decodeChars(24, (char)0, 0).intern();
   private String textB = decodeChars(22, (char)0, 24).intern();
   private String textC = decodeChars(15, (char)50648, 46).intern();

    static {
        // By this point decodeChars has moved flowToggle from 1 to 71, so step is 78 and
        // flowCounter becomes 78.
        int step = 7 + flowToggle;
        flowCounter = step % 128;
    }

    public static String getSharedText() {
        int step = flowCounter + 97;
        flowToggle = step % 128;
        String result = sharedText;
        int nextStep = flowCounter + 13;
        flowToggle = nextStep % 128;
        return result;
    }

   public final String appendText(String suffix) {
      StringBuilder builder = new StringBuilder();
      String prefix;
      // A null textA, possible after setTextA(null), becomes an empty prefix, so the result never
      // contains the text "null" that StringBuilder.append would write.
      if(this.textA == null) {
         prefix = "";
      } else {
         prefix = this.textA;
      }

      StringBuilder joined = builder.append(prefix).append(decodeChars(1, (char)13351, 61).intern());
      // A null suffix is handled the same way; the counters move only when a suffix is given.
      if(suffix == null) {
         suffix = "";
      } else {
         int step = flowCounter + 1;
         flowToggle = step % 128;
         int nextStep = flowToggle + 115;
         flowCounter = nextStep % 128;
      }

       return joined.append(suffix).toString();
   }

   public final String getTextA() {
      int step = flowCounter + 73;
      flowToggle = step % 128;
      String result = this.textA;
       int nextStep = flowCounter + 39;
       flowToggle = nextStep % 128;
      if(nextStep % 2 == 0){
          int fault = ((Object[]) null).length;
      }

       return result;
   }

   public final String getTextB() {
       int step = flowCounter + 99;
       flowToggle = step % 128;
       String result;
       if(step % 2 != 0) {
           result = this.textB;
       } else {
           result = this.textB;
           ((StringTable) null).hashCode();
       }

       int nextStep = flowCounter + 93;
       flowToggle = nextStep % 128;
       if(nextStep % 2 == 0) {
           ((StringTable) null).hashCode();
       }
       return result;
   }

   public final void setTextA(String newText) {
       int step = flowCounter + 89;
       flowToggle = step % 128;
       if(step % 2 != 0) {
          this.textA = newText;
       } else {
          this.textA = newText;
          ((StringTable) null).hashCode();
       }
   }

   public final void setTextB(String newText) {
       int step = flowToggle + 113;
       flowCounter = step % 128;
       if(step % 2 == 0) {
           this.textB = newText;
       } else {
           this.textB = newText;
           ((StringTable) null).hashCode();
       }
       int nextStep = flowCounter + 115;
       flowToggle = nextStep % 128;
       if(nextStep % 2 == 0) {
           int fault = 99 / 0;
       }
   }

   public final String getTextC() {
      int step = flowCounter + 53;
      flowToggle = step % 128;
      String result = this.textC;
       int nextStep = flowCounter + 51;
       flowToggle = nextStep % 128;
      if(nextStep % 2 == 0) {
         int fault = 41 / 0;
      }

       return result;
   }

   private static String decodeChars(int length, char key, int offset) {
      int step = flowToggle + 15;
      flowCounter = step % 128;
      char[] out = new char[length];
      int nextStep = flowCounter + 55;
      flowToggle = nextStep % 128;

      for(int i = 0; i < length; i++) {
          // For i = 0 the product is zero, so the first char is the table entry XOR key; for later
          // positions the low 16 bits of i * keyMultiplier change the mask at each index.
          out[i] = (char)((int)(charTable[offset + i] ^ i * keyMultiplier ^ key));
      }

       return new String(out);
   }
}
