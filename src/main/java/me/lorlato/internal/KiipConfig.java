package me.lorlato.internal;

/** Build settings of the rewards SDK's helpers. */
public final class KiipConfig {
	/** when true, the helpers log what they could not do (MotionSensor: no sensors) */
	public static final boolean DEBUG = false;
}
