/*
 * Checks the video ad screen that PlatformBridge.ShowVideoAd starts. showAd makes the bridge's
 * call, builds the started activity from its intent, and hands the VideoView's prepared listener a
 * Robolectric player so playback starts. The tests then check the delayed close button, that
 * touching the video opens the ad's link once, and that a missing URL closes the ad at once. Each
 * outcome is also read from the message sent to Unity.
 */
package com.solrivex.winrplatformbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static examples.UnityHostExample.find;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.VideoView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WinrAdActivityTest extends BridgeTestBase {

	/** ShowVideoAd as Unity calls it; Android starts the ad and the video gets prepared. */
	private WinrAdActivity showAd(String path, float delay) throws Exception {
		bridge.ShowVideoAd(game, path, delay);
		Intent intent = shadowOf(game).getNextStartedActivity();
		// The bridge must start WinrAdActivity itself, and its intent is reused to build that
		// activity.
		assertEquals(WinrAdActivity.class.getName(), intent.getComponent().getClassName());
		WinrAdActivity ad = Robolectric.buildActivity(WinrAdActivity.class, intent).setup().get();
		if (path != null) {
			VideoView video = find(ad.getWindow().getDecorView(), VideoView.class);
			assertEquals(path, shadowOf(video).getVideoPath());
			// ShadowMediaPlayer needs media info for the path before prepare. The info gives a
			// duration of 1000 and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(path);
			player.prepare();
			// The VideoView's own prepared listener is called with this player. The ad is then
			// expected to start it muted and looping.
			shadowOf(video).getOnPreparedListener().onPrepared(player);
			assertTrue(shadowOf(player).isReallyPlaying());
			assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
			assertTrue(player.isLooping());
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ad;
	}

	@Test
	public void closeButtonWorksOnlyAfterTheDelay() throws Exception {
		WinrAdActivity ad = showAd("/sdcard/ad.mp4", 3000);
		ImageButton close = find(ad.getWindow().getDecorView(), ImageButton.class);
		// The close icon is looked up by name. A result of 0 would mean no such drawable, and the
		// button's image must come from this resource.
		int icon = ad.getResources().getIdentifier("close_button_normal", "drawable", ad.getPackageName());
		assertNotEquals(0, icon);
		assertEquals(icon, shadowOf(close.getDrawable()).getCreatedFromResId());

		// A click before the delay must not finish the ad. The loop then clicks every 100 ms, for
		// up to about ten seconds, until one does.
		close.performClick();
		assertFalse(ad.isFinishing());
		for (int i = 0; i < 100 && !ad.isFinishing(); i++) {
			Thread.sleep(100);
			close.performClick();
		}
		assertTrue(ad.isFinishing());
		// Exactly one close message is sent, however many clicks it took.
		assertEquals(Collections.singletonList("onWinrAdClose=CASEY WORKED"), sent());
	}

	@Test
	public void tapOnTheVideoOpensTheLink() throws Exception {
		WinrAdActivity ad = showAd("http://127.0.0.1/ad.mp4", 0);
		Thread.sleep(200);
		// A lone ACTION_DOWN is enough to open the link and finish the ad.
		find(ad.getWindow().getDecorView(), VideoView.class).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(ad.isFinishing());
		assertEquals(Arrays.asList("openWinrAdLink=CASEY WORKED"), sent());
	}

	@Test
	public void pressAndReleaseOnTheVideoOpenTheLinkOnce() throws Exception {
		WinrAdActivity ad = showAd("http://127.0.0.1/ad.mp4", 0);
		Thread.sleep(200);
		VideoView video = find(ad.getWindow().getDecorView(), VideoView.class);
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The UP that follows the DOWN must not send a second link message.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(Arrays.asList("openWinrAdLink=CASEY WORKED"), sent());
	}

	@Test
	public void noUrlClosesAtOnce() throws Exception {
		// With a null path, showAd skips the video setup, and the ad finishes at once with the
		// reason for the empty URL.
		WinrAdActivity ad = showAd(null, 0);
		assertTrue(ad.isFinishing());
		assertEquals(Arrays.asList("onWinrAdClose=_url was empty or null"), sent());
	}
}
