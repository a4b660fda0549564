/*
 * Builds a set of public static strings once, when the class is first initialized, by XOR-decoding
 * consecutive slices of one shared char array. The static block first sets xorKey and
 * encodedChars, and then calls decode once for each slice. That order is required, because every
 * decode call reads both fields. decode also updates opaqueCounter and opaqueState, but no decoded
 * character depends on them. Any throwable raised during initialization is rethrown unchecked
 * through sneakyThrow, so a failure here aborts class initialization.
 */
package com.dralatec.traceback.ads;

import java.nio.ByteBuffer;

/**
 * Has only static members, and all its work happens in the static initializer, so the decoded
 * fields are ready before any other class reads them.
 */
public final class StringConstants {
   // Counters that only feed opaque branch conditions.
   private static int opaqueCounter = 0;
   /**
    * After its first assignment it holds a value mod 128, so it stays in the range 0 to 127 as
    * long as opaqueCounter is not negative.
    */
   private static int opaqueState;
   /**
    * Every per-position mask in decode is derived from this value, so it must be assigned before
    * the first decode call.
    */
   private static long xorKey;
   /**
    * Holds 1498 chars. Each decoded field covers its own run of it, and the runs are laid end to
    * end.
    */
   private static char[] encodedChars;
   /**
    * Each field is assigned once in the static initializer, and the numeric suffix follows the
    * order of assignment.
    */
   public static String decodedString01;
   public static String decodedString02;
   public static String decodedString03;
   public static String decodedString04;
   public static String decodedString05;
   public static String decodedString06;
   public static String decodedString07;
   public static String decodedString08;
   public static String decodedString09;
   public static String decodedString10;
   public static String decodedString11;
   public static String decodedString12;
   public static String decodedString13;
   public static String decodedString14;
   public static String decodedString15;
   public static String decodedString16;
   public static String decodedString17;
   public static String decodedString18;
   public static String decodedString19;
   public static String decodedString20;
   public static String decodedString21;
   public static String decodedString22;
   public static String decodedString23;
   public static String decodedString24;
   public static String decodedString25;
   public static String decodedString26;
   public static String decodedString27;
   public static String decodedString28;
   public static String decodedString29;
   public static String decodedString30;
   public static String decodedString31;
   public static String decodedString32;
   public static String decodedString33;
   public static String decodedString34;
   public static String decodedString35;
   public static String decodedString36;
   public static String decodedString37;
   public static String decodedString38;
   public static String decodedString39;
   public static String decodedString40;
   public static String decodedString41;
   public static String decodedString42;
   public static String decodedString43;
   public static String decodedString44;
   public static String decodedString45;
   public static String decodedString46;
   public static String decodedString47;
   public static String decodedString48;
   public static String decodedString49;
   public static String decodedString50;
   public static String decodedString51;
   public static String decodedString52;
   public static String decodedString53;
   public static String decodedString54;
   public static String decodedString55;
   public static String decodedString56;
   public static String decodedString57;
   public static String decodedString58;
   public static String decodedString59;
   public static String decodedString60;
   public static String decodedString61;
   public static String decodedString62;
   public static String decodedString63;
   public static String decodedString64;
   public static String decodedString65;
   public static String decodedString66;
   public static String decodedString67;
   public static String decodedString68;
   public static String decodedString69;
   public static String decodedString70;
   public static String decodedString71;
   public static String decodedString72;
   public static String decodedString73;
   public static String decodedString74;
   public static String decodedString75;
   public static String decodedString76;
   public static String decodedString77;
   public static String decodedString78;
   public static String decodedString79;
   public static String decodedString80;
   public static String decodedString81;
   public static String decodedString82;
   public static String decodedString83;
   public static String decodedString84;
   public static String decodedString85;
   public static String decodedString86;
   public static String decodedString87;
   public static String decodedString88;
   // hidden values, like the ones above
   public static String localEventName;
   public static String CONNECTOR_VERSION_KEY;
   public static String SDK_VERSION_KEY;
   public static String decodedString_local;
   public static String KEY_TIME;
   public static String KEY_DESCRIPTION;
   public static String attachedKey;
   public static String blockedKey;
   public static String chromeEventKey;
   public static String chromeMessageType;
   public static String clickSourceKey;
   public static String clickUrlKey;
   public static String internalKey;
   public static String messageKey;
   public static String originalUrlKey;
   public static String typeKey;

   static {
      try {
         // Assigned before any decode call, so it holds a defined value even if decoding fails.
         opaqueState = 1;
         xorKey = 3507550851651702837L;
         char[] chars = new char[1498];
         // ISO-8859-1 turns each source char into exactly one byte. asCharBuffer then reads the
         // bytes in pairs in big-endian order, the ByteBuffer default, so filling 1498 chars needs
         // 2996 bytes. With fewer bytes, get throws BufferUnderflowException, which the catch
         // block rethrows.
         ByteBuffer.wrap(""
                 .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 1498);
         encodedChars = chars;
         // Slices are contiguous, and each offset is the previous offset plus its length: 0 plus
         // 47 gives 47 for the next field, and 47 plus 48 gives 95. intern returns the canonical
         // instance, so equal contents share one object.
         decodedString01 = decode(47, '\0', 0).intern();
         decodedString02 = decode(48, '\0', 47).intern();
         decodedString03 = decode(48, '\0', 95).intern();
         // A nonzero key char is XORed into every position of its slice on top of the position
         // mask. A key of '\0' leaves the mask alone.
         decodedString04 = decode(48, '\u0a2c', 143).intern();
         decodedString05 = decode(48, '\u49bb', 191).intern();
         decodedString06 = decode(50, '\0', 239).intern();
         decodedString07 = decode(58, '\u5276', 289).intern();
         decodedString08 = decode(44, '\0', 347).intern();
         decodedString09 = decode(49, '\uc239', 391).intern();
         decodedString10 = decode(43, '\0', 440).intern();
         decodedString11 = decode(42, '\0', 483).intern();
         decodedString12 = decode(41, '\0', 525).intern();
         decodedString13 = decode(48, '\0', 566).intern();
         decodedString14 = decode(48, '\ue1b7', 614).intern();
         decodedString15 = decode(48, '\0', 662).intern();
         decodedString16 = decode(13, '\u7eb1', 710).intern();
         decodedString17 = decode(8, '\0', 723).intern();
         decodedString18 = decode(10, '\0', 731).intern();
         decodedString19 = decode(8, '\0', 741).intern();
         decodedString20 = decode(11, '\ua8bc', 749).intern();
         decodedString21 = decode(4, '\0', 760).intern();
         decodedString22 = decode(4, '\0', 764).intern();
         decodedString23 = decode(4, '\0', 768).intern();
         decodedString24 = decode(2, '\u2660', 772).intern();
         decodedString25 = decode(3, '\0', 774).intern();
         decodedString26 = decode(13, '\0', 777).intern();
         decodedString27 = decode(13, '\u64bb', 790).intern();
         decodedString28 = decode(9, '\ua1f2', 803).intern();
         decodedString29 = decode(8, '\0', 812).intern();
         decodedString30 = decode(7, '\0', 820).intern();
         decodedString31 = decode(8, '\u9254', 827).intern();
         decodedString32 = decode(6, '\0', 835).intern();
         decodedString33 = decode(6, '\ua9b8', 841).intern();
         decodedString34 = decode(6, '\0', 847).intern();
         decodedString35 = decode(6, '\ufc2d', 853).intern();
         decodedString36 = decode(6, '\u4a1e', 859).intern();
         decodedString37 = decode(6, '\0', 865).intern();
         decodedString38 = decode(6, '\0', 871).intern();
         decodedString39 = decode(14, '\0', 877).intern();
         decodedString40 = decode(14, '\0', 891).intern();
         decodedString41 = decode(11, '\0', 905).intern();
         decodedString42 = decode(2, '\0', 916).intern();
         decodedString43 = decode(6, '\uf4ed', 918).intern();
         decodedString44 = decode(6, '\0', 924).intern();
         decodedString45 = decode(8, '\0', 930).intern();
         decodedString46 = decode(6, '\u854e', 938).intern();
         decodedString47 = decode(6, '\0', 944).intern();
         decodedString48 = decode(5, '\u9bf9', 950).intern();
         decodedString49 = decode(5, '\0', 955).intern();
         decodedString50 = decode(5, '\0', 960).intern();
         decodedString51 = decode(5, '\0', 965).intern();
         decodedString52 = decode(9, '\0', 970).intern();
         decodedString53 = decode(7, '\u6010', 979).intern();
         decodedString54 = decode(6, '\u7970', 986).intern();
         decodedString55 = decode(4, '\0', 992).intern();
         decodedString56 = decode(4, '\uf66f', 996).intern();
         decodedString57 = decode(10, '\ua8c5', 1000).intern();
         decodedString58 = decode(5, '\0', 1010).intern();
         decodedString59 = decode(7, '\0', 1015).intern();
         decodedString60 = decode(7, '\ueb35', 1022).intern();
         decodedString61 = decode(3, '\ub3f5', 1029).intern();
         decodedString62 = decode(23, '\0', 1032).intern();
         decodedString63 = decode(17, '\ucbbb', 1055).intern();
         decodedString64 = decode(23, '\0', 1072).intern();
         decodedString65 = decode(14, '\0', 1095).intern();
         decodedString66 = decode(15, '\u0898', 1109).intern();
         decodedString67 = decode(18, '\0', 1124).intern();
         decodedString68 = decode(17, '\0', 1142).intern();
         decodedString69 = decode(16, '\ua9a7', 1159).intern();
         decodedString70 = decode(14, '\uc12f', 1175).intern();
         decode(13, '\0', 1189).intern();
         decodedString71 = decode(16, '\0', 1202).intern();
         decodedString72 = decode(14, '\0', 1218).intern();
         decodedString73 = decode(16, '\0', 1232).intern();
         decodedString74 = decode(16, '\0', 1248).intern();
         decode(18, '\0', 1264).intern();
         decode(18, '\u48a4', 1282).intern();
         decodedString75 = decode(18, '\0', 1300).intern();
         decodedString76 = decode(18, '\0', 1318).intern();
         decodedString77 = decode(20, '\0', 1336).intern();
         // Same length, key and offset as the line above, so both fields get equal text and, after
         // intern, the same String object.
         decodedString78 = decode(20, '\0', 1336).intern();
         decodedString79 = decode(22, '\0', 1356).intern();
         decodedString80 = decode(20, '\0', 1378).intern();
         decodedString81 = decode(19, '\u8c25', 1398).intern();
         decodedString82 = decode(10, '\0', 1417).intern();
         decodedString83 = decode(11, '\0', 1427).intern();
         decodedString84 = decode(11, '\0', 1438).intern();
         decodedString85 = decode(11, '\0', 1449).intern();
         decodedString86 = decode(11, '\u268e', 1460).intern();
         decodedString87 = decode(13, '\u151c', 1471).intern();
         // The last slice ends at 1484 plus 14, which is 1498, exactly the size of encodedChars.
         decodedString88 = decode(14, '\u938d', 1484).intern();
         // Sets opaqueState to (opaqueCounter + 97) mod 128. Both branches of the following if are
         // empty, so no decoded value depends on this step.
         int counter = opaqueCounter + 97;
         opaqueState = counter % 128;
         if (counter % 2 == 0) {}
      } catch (Throwable thrown) {
         // sneakyThrow never returns normally. Writing it as a throw lets the compiler see that
         // the catch block ends here.
         throw sneakyThrow(thrown);
      }
   }

   // Decodes length chars starting at offset by XOR with a position-dependent key.
   private static String decode(int length, char key, int offset) {
      // These counter updates change only opaqueState and opaqueCounter. The char output is the
      // same for any values they hold.
      int counter = opaqueCounter + 71;
      opaqueState = counter % 128;
      if (counter % 2 == 0) {}
      char[] chars = new char[length];
      int i = 0;
      int next = opaqueState + 37;
      // Keeps opaqueCounter in 0 to 127, assuming opaqueState is in range.
      opaqueCounter = next % 128;
      while (true) {
         // When i is below length the selector is 18, which matches no case, so control goes to
         // default and decodes one char. Once i reaches length the selector is 9 and the method
         // returns. A length of 0 returns an empty String without reading the array.
         switch (i < length ? 18 : 9) {
            case 9:
               return new String(chars);
            default:
               // i * xorKey is computed as a long and cast to int, keeping the low 32 bits. The
               // cast to char then keeps the low 16 bits of the XOR. At i = 0 the mask is 0, so
               // the first char is just encodedChars[offset] ^ key.
               chars[i] = (char)(encodedChars[offset + i] ^ (int)(i * xorKey) ^ key);
               ++i;
         }
      }
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased and checks nothing. At the call site T is inferred as
      // RuntimeException, so checked exceptions pass through without a throws clause. Because the
      // body always throws, the declared RuntimeException is never actually returned.
      throw (T) thrown;
   }
}
