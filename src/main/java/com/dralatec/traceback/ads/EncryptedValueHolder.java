/*
 * Holds a mutable string, a cached string seeded by decryptString in the constructor, two boolean
 * flags and a label behind getters and setters. Each accessor also advances the static counters
 * flowCounter and flowToggle by adding a constant and reducing modulo 128, and several branch on
 * the parity of the unreduced sum. Because those counters are static and most accessors are
 * unsynchronized, the branch an accessor takes depends on the calls made before it across all
 * instances.
 */
package com.dralatec.traceback.ads;

import java.io.UnsupportedEncodingException;

public final class EncryptedValueHolder {
   // Control-flow counters; some parities deliberately run into a fault.
   private static int flowCounter = 0;
   private static int flowToggle = 1;
   /**
    * Lookup table that decryptString indexes with shifted input elements before subtracting
    * charOffset.
    */
   private static char[] charTable = new char[0];
   /**
    * Checked first in decryptString: while true, only the byte input is read and the other two
    * inputs are ignored.
    */
   private static boolean useByteInput = true;
   private static boolean useCharInput = true;
   /**
    * Subtracted from each table entry in the byte and code-point paths of decryptString, and used
    * as a modulus in one branch of the char path.
    */
   private static int charOffset = 211;
   private String value;
   private String cachedValue;
   private boolean active;
   private boolean enabled;
   private String label;

   public EncryptedValueHolder() throws UnsupportedEncodingException {
      this.value = "";
      // With useByteInput true only the byte input is read, so the null array and null char input
      // passed here are never touched.
      this.cachedValue = decryptString((int[])null, (String)null, 127, "").intern();
      this.active = true;
      this.enabled = true;
      this.label = null;
   }

   public final String getValue() {
       // Starting from flowToggle 1, step is 80, so flowCounter becomes 80, and then flowToggle
       // becomes (80 + 93) % 128 = 45.
       int step = flowToggle + 79;
       flowCounter = step % 128;
       String result = this.value;
       int nextStep = flowCounter + 93;
       flowToggle = nextStep % 128;
      return result;
   }

   public final void setValue(String newValue) {
       int step = flowCounter + 13;
       flowToggle = step % 128;
      // The branch tests the sum before it is reduced modulo 128; both branches store newValue.
      if(step % 2 != 0) {
         this.value = newValue;
      } else {
         this.value = newValue;
         ((EncryptedValueHolder) null).hashCode();
      }
       int nextStep = flowToggle + 99;
       flowCounter = nextStep % 128;
   }

    /**
     * The lock is on this instance, but flowCounter and flowToggle are static and also written by
     * unsynchronized accessors, so it does not serialize their updates.
     */
    public final synchronized String getCachedValue() {
        int step = flowCounter + 81;
        flowToggle = step % 128;
        String result;
        if(step % 2 != 0) {
            result = this.cachedValue;
        } else {
            result = this.cachedValue;
            ((EncryptedValueHolder) null).hashCode();
        }
        int nextStep = flowToggle + 65;
        flowCounter = nextStep % 128;
        if(nextStep % 2 != 0) {
            int fault = 79 / 0;
        }
        return result;
    }

    public final synchronized void setCachedValue(String newValue) {
        int step = flowToggle + 57;
        flowCounter = step % 128;
        if(step % 2 == 0) {
            this.cachedValue = newValue;
        } else {
            this.cachedValue = newValue;
            int fault = ((Object[]) null).length;
        }
    }

    public final boolean isActive() {
       int step = flowCounter + 95;
       flowToggle = step % 128;
       boolean result;
       if(step % 2 == 0) {
          result = this.active;
          int fault = 25 / 0;
       } else {
          result = this.active;
       }
       // nextStep is taken from flowCounter rather than from the toggle just written, so the
       // flowToggle value computed a line earlier is overwritten unused.
       int nextStep = flowCounter + 5;
       flowToggle = nextStep % 128;
        return result;
    }

    public final void setActive(boolean newActive) {
        int step = flowToggle + 15;
        flowCounter = step % 128;
        this.active = newActive;
        int nextStep = flowToggle + 103;
        flowCounter = nextStep % 128;
        if(nextStep % 2 != 0) {
            ((EncryptedValueHolder) null).hashCode();
        }
    }

    public final boolean isEnabled() {
        int step = flowToggle + 55;
        flowCounter = step % 128;
        boolean result = this.enabled;
        int nextStep = flowToggle + 13;
        flowCounter = nextStep % 128;
        if(nextStep % 2 != 0) {
           int fault = ((Object[]) null).length;
       }
        return result;
    }

    public final void setEnabled(boolean newEnabled) {
        int step = flowToggle + 17;
        flowCounter = step % 128;
        this.enabled = newEnabled;
        int nextStep = flowToggle + 49;
        flowCounter = nextStep % 128;
    }

    public final String getLabel() {
        int step = flowCounter + 71;
        flowToggle = step % 128;
        String result;
        if(step % 2 != 0) {
           result = this.label;
        } else {
           result = this.label;
           ((EncryptedValueHolder) null).hashCode();
        }
        int nextStep = flowToggle + 63;
        flowCounter = nextStep % 128;
        return result;
    }

    public final void setLabel(String newLabel) {
        int step = flowToggle + 47;
        flowCounter = step % 128;
        this.label = newLabel;
        int nextStep = flowCounter + 19;
        flowToggle = nextStep % 128;
    }

    /**
     * Builds a string by reading one of three inputs in reverse order and mapping each element
     * through charTable after adding or subtracting shift, then subtracting charOffset.
     * useByteInput and useCharInput pick the first path that applies, in that order.
     */
    private static String decryptString(int[] codePoints, String charInput, int shift, String byteInput) throws UnsupportedEncodingException {
      int index = 0;
       int step = flowCounter + 117;
       flowToggle = step % 128;

      byte[] bytes;
      if(byteInput != null) {
         int inputStep = flowCounter + 95;
         flowToggle = inputStep % 128;
         // ISO-8859-1 encodes each char up to 255 as one byte, so bytes matches byteInput in
         // length; Java bytes are signed, so values above 127 become negative before shift is
         // added.
         bytes = byteInput.getBytes("ISO-8859-1");
      } else {
         bytes = null;
      }

      char[] chars = charInput != null ? charInput.toCharArray() : null;
      char[] table = charTable;
      int offset = charOffset;

      if(useByteInput) {
         int byteStep = flowCounter + 81;
         flowToggle = byteStep % 128;
         int length = bytes.length;
         char[] out = new char[length];
         for(int i = 0; i < length; i++) {
            // Output position i reads the byte at length - 1 - i, so for length 3 position 0 reads
            // bytes[2] and position 2 reads bytes[0].
            out[i] = (char) (table[bytes[length - 1 - i] + shift] - offset);
         }
         return new String(out);
      }

      if(useCharInput) {
         int length = chars.length;
         char[] out = new char[length];
         while(index < length) {
            int charStep = flowToggle + 59;
            flowCounter = charStep % 128;
            if(charStep % 2 != 0) {
               out[index] = (char) (table[chars[length - index] + shift] % offset);
               index += 98;
               continue;
            }
            // On an even sum the element is read in reverse, shift is subtracted instead of added,
            // and index advances by one.
            out[index] = (char) (table[chars[length - 1 - index] - shift] - offset);
            index++;
         }
         return new String(out);
      }

      // Reached only when both flags are false; codePoints is then read in reverse with shift
      // subtracted.
      int length = codePoints.length;
      char[] out = new char[length];
      for(int i = 0; i < length; i++) {
         int codeStep = flowToggle + 31;
         flowCounter = codeStep % 128;
         out[i] = (char) (table[codePoints[length - 1 - i] - shift] - offset);
      }
      return new String(out);
   }
}
