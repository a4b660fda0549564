/*
 * Chains two MediaPlayer.OnPreparedListener instances so one prepared event reaches both in a
 * fixed order. The first listener is optional and runs outside any try block, so its exceptions
 * propagate to the caller. The second is called inside a try block, and any exception it throws is
 * logged through ErrorLogger with the last flag false and not rethrown. The static counters are
 * shared by all instances and rewritten on each event.
 */
package com.dralatec.traceback.ads;

import android.media.MediaPlayer;

final public class ChainedPreparedListener implements MediaPlayer.OnPreparedListener {
    private MediaPlayer.OnPreparedListener firstListener;
    private MediaPlayer.OnPreparedListener secondListener;
    private static int rotator = 0;
    private static int slotCounter = 1;
    /**
     * Mixed into every decoded character by decodeString.
     */
    private static long seedValue = -5968399799451041710L;

    public ChainedPreparedListener(MediaPlayer.OnPreparedListener first, MediaPlayer.OnPreparedListener second) {
        this.firstListener = first;
        this.secondListener = second;
    }

    // Decodes an obfuscated string; its first character is the key.
    private static String decodeString(String s) {
        Object obj;
        if (s != null) {
            slotCounter = (rotator + 63) % 128;
            switch (slotCounter % 2 == 0 ? 0 : 1) {
                case 1: {
                    obj = s.toCharArray();
                    break;
                }
                default: {
                    obj = s.toCharArray();
                    int v1 = 89 / 0;
                    break;
                }
            }

            rotator = (slotCounter + 101) % 128;
            if (rotator % 2 != 0) {
            }
        } else {
            obj = s;
        }

        char[] charKey = (char[])obj;
        // The first character serves as the key, so the result is one char shorter than the input.
        char key = charKey[0];
        char[] array = new char[charKey.length - 1];
        int cnt = 1;
        while (cnt < charKey.length) {
            rotator = (slotCounter + 53) % 128;
            switch (rotator % 2 != 0 ? 1 : 0) {
                case 1: {
                    array[cnt >> 1] = (char)(((int)charKey[cnt] | cnt >>> (int)key) + seedValue);
                    cnt += 125;
                    break;
                }
                default: {
                    // XORs each char with the key times its position and with seedValue; the cast
                    // to char keeps only the low 16 bits.
                    array[cnt - 1] = (char)((int)charKey[cnt] ^ (int)key * cnt ^ seedValue);
                    ++cnt;
                }
            }
        }

        return new String(array);
    }

    @Override
    final public void onPrepared(MediaPlayer player) {
        // A null first listener is skipped so only the second one is notified.
        switch (firstListener != null ? 1 : 0) {
            case 0:
                break;
            default: {
                rotator = (slotCounter + 115) % 128;
                switch (rotator % 2 != 0 ? 1 : 0) {
                    case 1: {
                        firstListener.onPrepared(player);
                        int nullLen = ((Object[])null).length;
                        break;
                    }
                    default: {
                        firstListener.onPrepared(player);
                    }
                }
            }
        }

        try {
            // secondListener has no null check; a null one throws NullPointerException, which this
            // catch logs like any other exception.
            secondListener.onPrepared(player);
        } catch (Exception e) {
            ErrorLogger.logError(decodeString("").intern(), decodeString("").intern(), e, false);
            return;
        }

        slotCounter = (rotator + 105) % 128;
        switch (slotCounter % 2 == 0 ? 34 : 95) {
            case 34: {
                int zeroDiv = 99 / 0;
                return;
            }
            default: {}
        }
    }
}
