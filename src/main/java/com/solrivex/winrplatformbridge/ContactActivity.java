package com.solrivex.winrplatformbridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Hands a message from Unity to the device's SMS or e-mail app for the given recipients, then
 * finishes. Extras: "type" (SEND_SMS or SEND_EMAIL), "recipients" (separated by ',' or ';'),
 * "body" and, for e-mail, "subject".
 */
public class ContactActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent start = getIntent();
		String type = start.getStringExtra("type");
		String recipients = start.getStringExtra("recipients");
		// Without recipients, SMS opens "smsto:" and e-mail gets {""}, since "".split gives one
		// empty string.
		if (recipients == null) {
			recipients = "";
		}
		String body = start.getStringExtra("body");

		Intent send = null;
		if ("SEND_SMS".equals(type)) {
			// SMS apps take ';' between numbers, so "a,b" becomes "smsto:a;b".
			send = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + recipients.replace(',', ';')));
			send.putExtra("sms_body", body);
		} else if ("SEND_EMAIL".equals(type)) {
			// ACTION_SENDTO with a bare "mailto:" keeps the choice to e-mail apps; recipients
			// travel in EXTRA_EMAIL.
			send = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			send.putExtra(Intent.EXTRA_EMAIL, recipients.split("[,;]"));
			send.putExtra(Intent.EXTRA_SUBJECT, start.getStringExtra("subject"));
			send.putExtra(Intent.EXTRA_TEXT, body);
		}

		// An unknown or missing type sends nothing.
		if (send != null) {
			try {
				startActivity(send);
			} catch (ActivityNotFoundException e) {
				Log.i(PlatformBridge.TAG, "no app to send " + type + ": " + e.getMessage());
			}
		}
		// Runs on every path, so this activity never stays on screen.
		finish();
	}
}
