/*
 * Acts as the game engine host for the plug-ins. It builds a plain activity as the game, registers
 * it as UnityPlayer.currentActivity, and replays a script read line by line from the file named by
 * the calls system property. Each line is split into words, with quoted text kept as one word.
 * perform then either changes emulated device state or calls a plug-in method by reflection
 * through call. After every line, settle pumps the main looper, starts requested activities, plays
 * any video found in them, and prints a newly shown dialog or permission request. shown,
 * lastReported and lastAsked carry state from one settle to the next.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.ComponentName;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does Unity's part for the plug-ins, under Robolectric: it runs the game's activity, sets
 * UnityPlayer.currentActivity, and performs the calls it reads, one a line, from the file named
 * by -Dcalls, as AndroidJavaObject.Call does:
 *
 *   PlatformBridge AlertMessage "Title" "Body"
 *   PlatformBridge ShowVideoAd /sdcard/ad.mp4 500
 *
 * (the class's instance() and its public method of that name; an Activity or Context parameter
 * gets the current activity). Every UnitySendMessage is printed by the UnityPlayer stand-in, and
 * each method's return value here. A few lines stand for the player and the device instead:
 *
 *   press OK                 presses the button of that text on the dialog shown last
 *   tap close | tap video    taps the ad's close button or its video
 *   wait 600                 lets that many milliseconds pass
 *   grant android.permission.READ_CONTACTS
 *   install com.whatsapp     installs an app that takes plain-text shares, SMS and e-mail
 *   installer com.android.vending    the store that installed the game
 *   contact "Ann Lee" 555-0100 ann@example.com   (- for none)
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class UnityHostExample {
	/**
	 * Prefixes tried in turn for a class named in the script. The class name is appended directly,
	 * which is why each prefix ends with a dot.
	 */
	private static final String[] PACKAGES = { "com.solrivex.winrplatformbridge.", "com.lorlato." };
	/**
	 * One word per match: either a double-quoted run without its quotes (group 1) or a run of
	 * non-space characters (group 2). "Title" gives Title, while an unclosed "Title falls to group
	 * 2 and keeps its quote mark.
	 */
	private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	private Activity game;
	/**
	 * The activity most recently started for the game's own package. tap acts on it, and settle
	 * also reads the intents it starts.
	 */
	private Activity shown;
	/**
	 * Each row holds id, name, phone and e-mail, with - meaning none. The Contacts provider reads
	 * the same list through its static rows field.
	 */
	private final List<String[]> contacts = new ArrayList<String[]>();

	@Test
	public void run() throws Exception {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
		// With checkActivities on, startActivity throws when no registered activity resolves the
		// intent. A permission request activity is therefore registered next so that permission
		// requests can start.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName asker = new ComponentName("org.robolectric.permissioncontroller", "Ask");
		IntentFilter ask = new IntentFilter("android.content.pm.action.REQUEST_PERMISSIONS");
		ask.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(asker);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(asker, ask);
		// The provider reads this list itself, so rows added later by contact lines are seen by
		// later queries without registering it again.
		Contacts.rows = contacts;
		// Registered under the contacts authority, so queries on ContactsContract URIs reach
		// Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		BufferedReader lines = new BufferedReader(new FileReader(System.getProperty("calls")));
		for (String line; (line = lines.readLine()) != null;) {
			List<String> words = new ArrayList<String>();
			Matcher m = TOKEN.matcher(line);
			while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
			// Blank lines and lines whose first word starts with # are skipped with no echo and no
			// settle.
			if (words.isEmpty() || words.get(0).startsWith("#")) continue;
			System.out.println("> " + line.trim());
			try {
				perform(words);
			} catch (Exception e) {
				System.out.println("  " + (e.getCause() != null ? e.getCause() : e));
			}
			// settle runs after every line, failed ones included, so work posted before a failure
			// still takes effect.
			settle();
		}
	}

	private void perform(List<String> w) throws Exception {
		String verb = w.get(0);
		if (verb.equals("press")) {
			Dialog d = ShadowDialog.getLatestDialog();
			// Tries positive, negative, then neutral, and clicks the first button whose text
			// equals the word exactly and whose dialog is still showing.
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				Button b = ((AlertDialog) d).getButton(which);
				if (b != null && b.getText().toString().equals(w.get(1)) && d.isShowing()) {
					b.performClick();
					return;
				}
			}
			System.out.println("  no button " + w.get(1));
		} else if (verb.equals("tap")) {
			// close clicks the first ImageButton in the shown activity; any other word sends an
			// ACTION_DOWN at (1, 1) to its first VideoView.
			View root = shown.getWindow().getDecorView();
			if (w.get(1).equals("close")) find(root, ImageButton.class).performClick();
			else find(root, VideoView.class).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		} else if (verb.equals("wait")) {
			// Sleeps the test thread in real time so background threads can advance; the settle
			// after this line then pumps the main looper.
			Thread.sleep(Long.parseLong(w.get(1)));
		} else if (verb.equals("grant")) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(w.get(1));
		} else if (verb.equals("install")) {
			// install registers the package and a Share activity that accepts ACTION_SEND for
			// text/plain and ACTION_SENDTO for smsto and mailto. Share and messaging intents built
			// by the plug-ins then resolve while checkActivities is on.
			PackageInfo info = new PackageInfo();
			info.packageName = w.get(1);
			shadowOf(game.getPackageManager()).installPackage(info);
			ComponentName share = new ComponentName(w.get(1), w.get(1) + ".Share");
			shadowOf(game.getPackageManager()).addActivityIfNotPresent(share);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataType("text/plain");
			shadowOf(game.getPackageManager()).addIntentFilterForActivity(share, filter);
			filter = new IntentFilter(Intent.ACTION_SENDTO);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataScheme("smsto");
			filter.addDataScheme("mailto");
			shadowOf(game.getPackageManager()).addIntentFilterForActivity(share, filter);
		} else if (verb.equals("installer")) {
			// Sets the installer recorded for the game's own package, which
			// getInstallerPackageName then returns.
			game.getPackageManager().setInstallerPackageName(game.getPackageName(), w.get(1));
		} else if (verb.equals("contact")) {
			// Ids are 1-based list positions stored as strings, matching the selection argument
			// the provider compares. A contact line must give all three values.
			contacts.add(new String[] { String.valueOf(contacts.size() + 1), w.get(1), w.get(2), w.get(3) });
		} else {
			call(w);
		}
	}

	/** AndroidJavaObject.Call: the named public method of the class's instance(). */
	private void call(List<String> w) throws Exception {
		Class<?> cls = null;
		// Every prefix is tried without stopping, so a class present under both packages resolves
		// to the later one; if neither has it, cls stays null.
		for (String pkg : PACKAGES) {
			try {
				cls = Class.forName(pkg + w.get(0));
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		// instance() is static, so it is invoked with a null receiver.
		Object target = cls.getMethod("instance").invoke(null);
		List<String> args = w.subList(2, w.size());
		for (Method method : cls.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			int given = 0;
			// Context parameters, an Activity included, are filled automatically, so only the
			// others count toward the script's arguments. A method matches on name and that count,
			// not on types, and the first match in getMethods order is used.
			for (Class<?> t : types) if (!android.content.Context.class.isAssignableFrom(t)) given++;
			if (!method.getName().equals(w.get(1)) || given != args.size()) continue;
			Object[] values = new Object[types.length];
			int next = 0;
			for (int i = 0; i < types.length; i++) {
				// Context slots get UnityPlayer.currentActivity; the rest take script words in
				// order, converted by parameter type. For example, ShowVideoAd /sdcard/ad.mp4 500
				// against (Activity, String, int) gets the activity, the path and 500.
				if (android.content.Context.class.isAssignableFrom(types[i])) values[i] = UnityPlayer.currentActivity;
				else values[i] = convert(types[i], args.get(next++));
			}
			Object result = method.invoke(target, values);
			// Void methods print nothing; any other method prints the result's string form, null
			// included.
			if (method.getReturnType() != void.class) System.out.println("  returns " + result);
			return;
		}
		System.out.println("  no method " + w.get(1) + " with " + args.size() + " argument(s)");
	}

	/**
	 * Primitive types parse the word, and boolean is true only for "true" in any letter case. Any
	 * other type gets the word as a String, or null for the exact word null.
	 */
	private static Object convert(Class<?> type, String s) {
		if (type == int.class) return Integer.parseInt(s);
		if (type == float.class) return Float.parseFloat(s);
		if (type == double.class) return Double.parseDouble(s);
		if (type == long.class) return Long.parseLong(s);
		if (type == boolean.class) return Boolean.parseBoolean(s);
		return s.equals("null") ? null : s;
	}

	/** Lets the main looper and the background tasks run; Android starts what was asked for. */
	private void settle() throws Exception {
		// Loops until five passes in a row find no started intent, about 100 ms of 20 ms sleeps.
		// Each started activity resets the count, since starting it may post more work or start
		// another activity.
		for (int quiet = 0; quiet < 5;) {
			shadowOf(Looper.getMainLooper()).idle();
			// Intents are looked for on the application, then the game, then the shown activity,
			// and one intent is taken per pass.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) next = shadowOf(game).getNextStartedActivity();
			if (next == null && shown != null) next = shadowOf(shown).getNextStartedActivity();
			if (next != null) {
				start(next);
				quiet = 0;
			} else {
				Thread.sleep(20);
				quiet++;
			}
		}
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a dialog that is showing and differs from the last one reported is printed, so each
		// dialog is reported once across lines.
		if (d != null && d.isShowing() && d != lastReported) {
			lastReported = d;
			org.robolectric.shadows.ShadowAlertDialog a = Shadows.shadowOf((AlertDialog) d);
			System.out.println("  dialog \"" + a.getTitle() + "\": " + a.getMessage());
		}
		// getLastRequestedPermission holds the most recent request. Comparing it with the previous
		// settle's value prints each new request once, and an identical repeat is not printed
		// again.
		String asked = shadowOf(game).getLastRequestedPermission() == null ? null
				: String.join(",", shadowOf(game).getLastRequestedPermission().requestedPermissions);
		if (asked != null && !asked.equals(lastAsked)) System.out.println("  permission asked: " + asked);
		lastAsked = asked;
	}

	/**
	 * Carried between settle calls so each dialog and permission request prints once.
	 */
	private Dialog lastReported;
	private String lastAsked;

	private void start(Intent intent) throws Exception {
		// Only intents for the game's own package are built as activities. The rest, except
		// permission requests, are printed as URIs, so shares and links appear as text.
		if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(game.getPackageName())) {
			System.out.println("  Android starts " + intent.getComponent().getShortClassName());
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			shown = Robolectric.buildActivity(cls, intent).setup().get();
			// An activity that finished during setup is not searched; otherwise its first
			// VideoView, if any, is played.
			VideoView video = shown.isFinishing() ? null : find(shown.getWindow().getDecorView(), VideoView.class);
			if (video != null) play(video);
			if (shown.isFinishing()) System.out.println("  " + intent.getComponent().getShortClassName() + " finished");
		} else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
			System.out.println("  Android starts " + intent.toUri(0));
		}
	}

	/** The device's media player: prepares the video the VideoView was given. */
	private void play(VideoView video) throws Exception {
		String path = shadowOf(video).getVideoPath();
		// Registers a 10000 ms duration with no preparation delay for this path, so the shadow
		// player has media info and prepare succeeds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(path);
		player.prepare();
		// Hands the prepared player to the listener the view was given, so the ad code can
		// configure it. The print that follows shows the playing, volume and looping state it
		// left.
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		ShadowMediaPlayer p = shadowOf(player);
		System.out.println("  video " + path + (p.isReallyPlaying() ? " playing" : " stopped") + ", volume " + p.getLeftVolume() + "/" + p.getRightVolume() + ", looping " + player.isLooping());
	}

	/**
	 * Depth-first, pre-order: the view itself is checked first, then each child subtree in index
	 * order, returning the first match or null.
	 */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The device's contacts, as the contacts provider answers for them. */
	public static class Contacts extends ContentProvider {
		/**
		 * Set by the test before the provider is registered; it is static because Robolectric
		 * creates the provider instance itself.
		 */
		public static List<String[]> rows;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			String path = uri.getPath();
			if (path.startsWith("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				for (String[] r : rows) c.addRow(new Object[] { r[0], r[1], r[2].equals("-") ? "0" : "1" });
				return c;
			}
			boolean phone = path.contains("phones");
			MatrixCursor c = new MatrixCursor(new String[] { "contact_id", "data1" });
			for (String[] r : rows) {
				String value = phone ? r[2] : r[3];
				if (r[0].equals(args[0]) && !value.equals("-")) c.addRow(new Object[] { r[0], value });
			}
			return c;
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
}
