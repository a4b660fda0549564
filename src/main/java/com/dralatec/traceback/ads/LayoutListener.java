/*
 * Passes each layout change of a watched view to an AdLayoutManager. Any Throwable the manager
 * throws is caught and logged, so it does not reach the view's layout pass.
 */
package com.dralatec.traceback.ads;

import android.view.View;

final class LayoutListener implements View.OnLayoutChangeListener {
	private static int stateA = 0;
	private static int stateB = 1;
	private static long decodeKey = -5433216413502429947L;
	private AdLayoutManager manager;

	LayoutListener(AdLayoutManager p_manager) {
		this.manager = p_manager;
	}

	@Override
	public final void onLayoutChange(View p_view, int p_left, int p_top, int p_right, int p_bottom, int p_oldLeft, int p_oldTop, int p_oldRight, int p_oldBottom) {
		int stateZ = stateB + 119;
		stateA = stateZ % 128;
		if(stateZ % 2 != 0) {

		}
		try {
			// Only the view is passed on; the new and old bounds are not used.
			this.manager.onLayoutChanged(p_view);
		} catch (Throwable e) {
			ErrorLogger.logError(decodeString("").intern(), decodeString("").intern(), e, false);
			return;
		}
		int stateW = stateA + 101;
		stateB = stateW % 128;
		if(stateW % 2 == 0) {
			int length = ((Object[])null).length;
		}
	}

	// Decodes an obfuscated string constant; the first char is the key.
	private static String decodeString(String field_x) {
		int stateX = stateB + 27;
		stateA = stateX % 128;
		if(stateX % 2 != 0) {

		}
		Object obj;
		if(field_x != null) {
			int stateY = stateA + 51;
			stateB = stateY % 128;
			if(stateY % 2 == 0) {
				obj = field_x.toCharArray();
				((Object)null).hashCode();
			} else {
				obj = field_x.toCharArray();
			}
		} else {
			obj = field_x;
		}
		// The first character works as the key, so the result is one character shorter than the
		// input.
		char[] oldChars = (char[])obj;
		char key = oldChars[0];
		char[] newChars = new char[oldChars.length - 1];
		int y = 1;
		while(y < oldChars.length){
			int stateZ = stateB + 97;
			stateA = stateZ % 128;
			if(stateZ % 2 != 0) {
				newChars[y << 1] = (char)(int)((oldChars[y] ^ y << key) % decodeKey);
				y += 71;
			} else {
				// Each later character is XORed with its position times the key and with
				// decodeKey, and the result is stored one slot earlier. Casting to char keeps the
				// low 16 bits.
				newChars[y - 1] = (char)(int)(oldChars[y] ^ y * key ^ decodeKey);
				y++;
			}
		}
		return new String(newChars);
	}
}
