/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is the host and is not rebuilt here).
 * It holds the activity the host runs and hands each UnitySendMessage on: it prints it and keeps
 * it, so that the host example can report what the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	/** every message received, as {gameObject, method, parameter} */
	public static final List<String[]> messages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String parameter) {
		synchronized (messages) {
			messages.add(new String[] { gameObject, method, parameter });
		}
		System.out.println("UnitySendMessage(\"" + gameObject + "\", \"" + method + "\", \"" + parameter + "\")");
	}
}
