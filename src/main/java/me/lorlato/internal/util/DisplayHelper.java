/*
 * Fills a caller-supplied DisplayMetrics for the default display. It then overwrites the width and
 * height with the values of getRawWidth and getRawHeight, looked up on Display by reflection. If
 * those methods are missing or fail, the sizes from getMetrics stay.
 */
package me.lorlato.internal.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayHelper {
	
	public static void getRawDisplayMetrics(Context context, DisplayMetrics metrics) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// getMetrics runs first, so density and the other fields are filled even when the
		// reflective lookup fails.
		display.getMetrics(metrics);
		int displayWidth = 0;
		int displayHeight = 0;
		try {
			Method getRawWidth   = Display.class.getMethod("getRawWidth");
			Method getRawHeight  = Display.class.getMethod("getRawHeight");
			displayWidth  = (Integer)getRawWidth.invoke(display);
			displayHeight = (Integer)getRawHeight.invoke(display);
			// Both sizes are assigned only after both invocations succeed, so width and height
			// never come from different sources.
			metrics.widthPixels = displayWidth;
			metrics.heightPixels = displayHeight;
		} catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			// raw size not available; keep the values from getMetrics
		}
	}
	
}
