/*
 * Stand-in for Google Cloud Messaging (a push service, not rebuilt here): register() issues a new
 * registration id for the app and the sender, and fails as the service does for a missing sender.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		// Made locally; GCM's register blocks on a network request.
		return context.getPackageName() + ":" + String.join(",", senderIds) + ":" + UUID.randomUUID();
	}
}
