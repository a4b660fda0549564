package com.solrivex.winrplatformbridge;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Looks for the traces an emulator leaves on the device that the build properties do not show:
 * the QEMU driver files and the packages that emulator images ship.
 */
public class EmulatorDetector {
	private static final String[] QEMU_FILES = {
		"/dev/socket/qemud",
		"/dev/qemu_pipe",
		"/system/lib/libc_malloc_debug_qemu.so",
		"/sys/qemu_trace",
		"/system/bin/qemu-props"
	};
	private static final String[] EMULATOR_PACKAGES = {
		"com.google.android.launcher.layouts.genymotion",
		"com.bluestacks",
		"com.bignox.app",
		"com.vphone.launcher"
	};

	private final Context _context;

	private EmulatorDetector(Context context) {
		_context = context;
	}

	public static EmulatorDetector with(Context context) {
		return new EmulatorDetector(context);
	}

	/**
	 * File checks come first and need no PackageManager; the first hit returns true, and false
	 * comes only when nothing is found.
	 */
	public boolean detectEmulator() {
		for (String path : QEMU_FILES) {
			if (new File(path).exists()) {
				return true;
			}
		}
		PackageManager pm = _context.getPackageManager();
		for (String pkg : EMULATOR_PACKAGES) {
			try {
				// Throws NameNotFoundException when absent; from Android 11 packages hidden from
				// this app also count as absent.
				pm.getPackageInfo(pkg, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return false;
	}
}
