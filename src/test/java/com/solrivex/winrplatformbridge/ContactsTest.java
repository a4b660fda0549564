/*
 * Checks the contact features of PlatformBridge. It builds SMS and email contact lists as JSON
 * from a fake contacts provider and sends them to Unity, and it sends an error when no provider
 * exists. Texts and emails go to the device apps through ContactActivity, which receives the
 * bridge's intent and hands a new one on.
 */
package com.solrivex.winrplatformbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import examples.UnityHostExample.Contacts;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends BridgeTestBase {

	@Test
	public void contactsWithNumbersAreListedWithSplitNames() {
		// Rows are id, name, phone and email. The third contact has no phone and is missing from
		// both lists, even the email one. The second has a single name, which gives a last name of
		// one space, and no email, so it appears only in the SMS list.
		Contacts.rows = Arrays.asList(new String[][] {
			{ "1", "Ann Lee", "555-0100", "ann@example.com" },
			{ "2", "Bob", "555-0101", "-" },
			{ "3", "Cy Dee Eff", "-", "cy@example.com" },
		});
		// Registers the fake provider under the contacts authority so the bridge's queries reach
		// these rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		bridge.AskForContactSMS();
		bridge.AskForContactEMAIL();
		assertEquals(Arrays.asList(
				"contactListSMS=[{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"phones\":[\"555-0100\"]},"
						+ "{\"firstName\":\"Bob\",\"lastName\":\" \",\"phones\":[\"555-0101\"]}]",
				"contactListEMAIL=[{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"emails\":[\"ann@example.com\"]}]"), sent());
	}

	@Test
	public void noContactsProviderSendsError() {
		// With no provider registered, the bridge sends the literal text error as the list.
		bridge.AskForContactSMS();
		assertEquals(Arrays.asList("contactListSMS=error"), sent());
	}

	@Test
	public void smsAndEmailAreHandedToTheDeviceApps() {
		// Numbers come in separated by commas and leave as an smsto URI joined by semicolons, with
		// the text in sms_body.
		bridge.SendSMSMessage("Join me", "555-0100,555-0101");
		Intent sms = startContactActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:555-0100;555-0101", sms.getDataString());
		assertEquals("Join me", sms.getStringExtra("sms_body"));

		// Addresses are split on semicolons into the EXTRA_EMAIL array, and the URI is a bare
		// mailto.
		bridge.SendEmailMessage("Join me", "Invite", "ann@example.com;bob@example.com");
		Intent mail = startContactActivity();
		assertEquals("mailto:", mail.getDataString());
		assertArrayEquals(new String[] { "ann@example.com", "bob@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Invite", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Join me", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Android starts ContactActivity from the bridge's intent; returns what it hands on. */
	private Intent startContactActivity() {
		// The bridge starts ContactActivity rather than the device app. The activity must finish
		// at once and start the intent that is returned here.
		Intent start = shadowOf(game).getNextStartedActivity();
		ContactActivity activity = Robolectric.buildActivity(ContactActivity.class, start).setup().get();
		assertEquals(true, activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}
}
