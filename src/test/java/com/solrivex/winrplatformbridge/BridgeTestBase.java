package com.solrivex.winrplatformbridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Runs the game's activity as Unity does and reads what the bridge sent to Unity. */
public abstract class BridgeTestBase {
	protected Activity game;
	protected PlatformBridge bridge;

	@Before
	public void startUnity() {
		PlatformBridge._instance = null;
		UnityPlayer.messages.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
		bridge = PlatformBridge.instance();
	}

	/** "method=parameter" for each message to NativeManager */
	protected List<String> sent() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<String>();
		for (String[] m : UnityPlayer.messages) {
			out.add((m[0].equals("NativeManager") ? "" : m[0] + ":") + m[1] + "=" + m[2]);
		}
		return out;
	}

	protected static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
