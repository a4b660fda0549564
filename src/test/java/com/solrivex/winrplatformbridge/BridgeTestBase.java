package com.solrivex.winrplatformbridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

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
		// The singleton is reset so each test gets a fresh bridge bound to this activity.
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
			// Messages to NativeManager drop the target name, while others keep it as a prefix.
			// The list is not cleared, so calls accumulate within a test.
			out.add((m[0].equals("NativeManager") ? "" : m[0] + ":") + m[1] + "=" + m[2]);
		}
		return out;
	}
}
