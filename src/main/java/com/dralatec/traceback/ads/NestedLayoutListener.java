/*
 * Passes layout changes of a watched view to a NestedAdLayoutManager and logs any Throwable it
 * throws. Log text comes from a helper that builds strings from an integer start value and byte
 * deltas.
 */
package com.dralatec.traceback.ads;

import android.view.View;

final class NestedLayoutListener implements View.OnLayoutChangeListener {
	private static int stateA = 0;
	private static int stateB = 1;
	private static int decodeKeyA = 1338445698;
	private static int decodeKeyB = 99;
	private static byte[] encodedBytes = new byte[] {};
	private static int decodeKeyC = -1254572410;
	private AdLayoutManager.NestedAdLayoutManager owner;

	NestedLayoutListener(AdLayoutManager.NestedAdLayoutManager p_manager) {
		this.owner = p_manager;
	}

	@Override
	public final void onLayoutChange(View p_view, int p_left, int p_top, int p_right, int p_bottom, int p_oldLeft, int p_oldTop, int p_oldRight, int p_oldBottom) {
		int stateC = stateB + 25;
		stateA = stateC % 128;
		if(stateC % 2 != 0) {

		}
		try {
			// Only the view reaches the owner; the bounds arguments are ignored.
			this.owner.onLayoutChange(p_view);
		} catch (Throwable e) {
			ErrorLogger.logError(decodeString(1254572493, -1338445698, -78, (short)0, (byte)0).intern(), decodeString(1254572479, -1338445678, -76, (short)0, (byte)0).intern(), e, false);
			return;
		}
		int stateD = stateB + 1;
		stateA = stateD % 128;
		if(stateD % 2 != 0) {
			int length = ((Object[])null).length;
		}
	}

	// Decodes an obfuscated string constant from the encoded byte table.
	private static String decodeString(int field_x, int field_y, int field_z, short field_i, byte field_j) {
		StringBuilder s = new StringBuilder();
		// The length is field_z plus decodeKeyB. A field_z of -100 gives -1, which makes the
		// length be read from the byte table instead.
		int dec_len = field_z + decodeKeyB;
		boolean has_enc = false;
		if(dec_len == -1) {
			stateB = (stateA + 85) % 128;
			has_enc = true;
		}
		if(has_enc) {
			stateA = (stateB + 15) % 128;
			if(encodedBytes != null) {
				dec_len = (byte)(encodedBytes[decodeKeyA + field_y] + decodeKeyB);
			} else {
				dec_len = (short)(((short[])null)[decodeKeyA + field_y] + decodeKeyB);
			}
		}
		// When the length is zero or less, no characters are produced and an empty string is
		// returned.
		if(dec_len > 0) {
			int stateE = stateA + 23;
			stateB = stateE % 128;
			int done;
			if(stateE % 2 != 0) {
				done = field_y + dec_len - 2 + decodeKeyA;
				if(has_enc) {
					done++;
				}
			} else {
				done = (field_y + dec_len) / 2 / decodeKeyA;
				if(has_enc) done++;
			}
			// The first character is decodeKeyC plus field_x, cut to 16 bits.
			char c = (char)(decodeKeyC + field_x);
			s.append(c);
			for(int y = 1; y < dec_len; y++) {
				stateA = (stateB + 117) % 128;
				if(encodedBytes != null) {
					stateA = (stateB + 85) % 128;
					// Each further character is the previous one plus (table byte + field_i) XOR
					// field_j, so the characters build on each other.
					c += ((byte)(encodedBytes[done] + field_i) ^ field_j);
				} else {
					c += ((short)(((short[])null)[done] + field_i) ^ field_j);
				}
				s.append(c);
				// The table is read from index done downward, one byte per output character.
				done--;
			}
		}
		return s.toString();
	}
}
