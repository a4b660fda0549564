package com.solrivex.winrplatformbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends BridgeTestBase {

	/** The device's contacts: id, display name, phone or "-", e-mail or "-". */
	public static class Contacts extends ContentProvider {
		static final String[][] ROWS = {
			{ "1", "Ann Lee", "555-0100", "ann@example.com" },
			{ "2", "Bob", "555-0101", "-" },
			{ "3", "Cy Dee Eff", "-", "cy@example.com" },
		};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				for (String[] r : ROWS) c.addRow(new Object[] { r[0], r[1], r[2].equals("-") ? "0" : "1" });
				return c;
			}
			int column = uri.getPath().contains("phones") ? 2 : 3;
			MatrixCursor c = new MatrixCursor(new String[] { "contact_id", "data1" });
			for (String[] r : ROWS) {
				if (r[0].equals(args[0]) && !r[column].equals("-")) c.addRow(new Object[] { r[0], r[column] });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactsWithNumbersAreListedWithSplitNames() {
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
		bridge.AskForContactSMS();
		assertEquals(Arrays.asList("contactListEMAIL=error"), sent());
	}

	@Test
	public void smsAndEmailAreHandedToTheDeviceApps() {
		bridge.SendSMSMessage("Join me", "555-0100,555-0101");
		Intent sms = startContactActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:555-0100;555-0101", sms.getDataString());
		assertEquals("Join me", sms.getStringExtra("sms_body"));

		bridge.SendEmailMessage("Join me", "Invite", "ann@example.com;bob@example.com");
		Intent mail = startContactActivity();
		assertEquals("mailto:", mail.getDataString());
		assertArrayEquals(new String[] { "ann@example.com", "bob@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Invite", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Join me", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Android starts ContactActivity from the bridge's intent; returns what it hands on. */
	private Intent startContactActivity() {
		Intent start = shadowOf(game).getNextStartedActivity();
		ContactActivity activity = Robolectric.buildActivity(ContactActivity.class, start).setup().get();
		assertEquals(true, activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}
}
