/*
 * Stand-in for the Fabric crash-reporting host (a reporting service, not rebuilt here): builds the
 * set-up with its kits and keeps the one the app started with.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	private static Fabric singleton;

	private final Context context;
	private final Object[] kits;
	private final boolean debuggable;

	private Fabric(Context context, Object[] kits, boolean debuggable) {
		this.context = context;
		this.kits = kits;
		this.debuggable = debuggable;
	}

	public static Fabric with(Fabric fabric) {
		if (singleton == null) {
			singleton = fabric;
			// Kits are not initialized here, unlike Fabric, which starts each kit.
			System.out.println("Fabric started for " + fabric.context.getPackageName() + " with " + fabric.kits.length + " kit(s), debuggable " + fabric.debuggable);
		}
		return singleton;
	}

	public static class Builder {
		private final Context context;
		private Object[] kits = new Object[0];
		private boolean debuggable;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder kits(Object... kits) {
			this.kits = kits;
			return this;
		}

		public Builder debuggable(boolean debuggable) {
			this.debuggable = debuggable;
			return this;
		}

		public Fabric build() {
			return new Fabric(context, kits, debuggable);
		}
	}
}
