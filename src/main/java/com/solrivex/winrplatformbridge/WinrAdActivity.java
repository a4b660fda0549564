/*
 * Plays a muted, looping full-screen video ad from the URL held in PlatformBridge and reports what
 * the user does through PlatformBridge.UnitySendMessage. onCreate builds a FrameLayout that holds
 * a VideoView. Once the media is prepared, the listener scales and centers the video and adds a
 * close button over it. A Timer sets _clickable after PlatformBridge.clickDelay milliseconds, and
 * until then taps on the video or the close button do nothing. A tap on the video sends
 * "openWinrAdLink" and the close button sends "onWinrAdClose", and each of them finishes the
 * activity.
 */
package com.solrivex.winrplatformbridge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

public class WinrAdActivity extends Activity {

	private VideoView adView;
	private FrameLayout layout;

	private Activity _instance;
	/**
	 * Read on the UI thread by both listeners and written on the Timer's own thread. onCreate sets
	 * it to false before either listener can fire.
	 */
	private Boolean _clickable;
	private Timer timer;

	/**
	 * Shared by the close button that the prepared listener creates, so it must exist before
	 * onPrepared runs.
	 */
	private View.OnClickListener ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (_clickable) {
				Log.i("PlatformBridge", "CLICKING CLOSE BUTTON!!!! ");
				PlatformBridge
						.instance()
						.UnitySendMessage("onWinrAdClose", "CASEY WORKED");
				_instance.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;

		PlatformBridge.instance();
		String _url = PlatformBridge.url;

		// With no URL the activity reports the close and finishes without building any views or a
		// timer, so timer stays null for onDestroy.
		if (_url == null) {
			PlatformBridge.instance().UnitySendMessage("onWinrAdClose",
					"_url was empty or null");
			_instance.finish();
		} else {
			// Window features have to be requested before any content is added, which is why this
			// comes before addContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			Intent intentStart = getIntent();
			intentStart.getStringExtra("close_btn_id");
			intentStart.getStringExtra("unity_package");
			
			_clickable = false;
			adView = new VideoView(this);
			layout = new FrameLayout(this);
			addContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			layout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			Log.i("PlatformBridge", "ShowMedia added VideoView!");
			adView.setVideoPath(_url);
			adView.setVisibility(View.VISIBLE);

			layout.setAlpha(1.0f);

			// Video dimensions are only known once the player is prepared, so all sizing and the
			// close button are set up here rather than in onCreate.
			adView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {

					adView.setAlpha(1.0f);
					Log.i("PlatformBridge", " _videoView onPrepared!");
					Log.i("PlatformBridge", " _videoView starting!");
					mp.setVolume(0, 0);
					mp.start();
					mp.setLooping(true);

					float paddingFactor = 0.05f;

					int screenWidth = getWindowManager().getDefaultDisplay()
							.getWidth();
					int screenHeight = getWindowManager().getDefaultDisplay()
							.getHeight();

					Log.i("PlatformBridge", "screen height " + screenHeight);
					Log.i("PlatformBridge", "screen width " + screenWidth);

					int curVideoWidth = mp.getVideoWidth();
					int curVideoHeight = mp.getVideoHeight();
					Log.i("PlatformBridge", "curVideoWidth " + curVideoWidth);
					Log.i("PlatformBridge", "curVideoHeight " + curVideoHeight);

					// The integer division happens before the float conversion, so an odd screen
					// size loses half a pixel.
					float center_x = screenWidth / 2;
					float center_y = screenHeight / 2;

					// fit the video inside the screen, keeping its aspect ratio
					float scaleFactorWidth = (float) screenWidth / curVideoWidth;
					float scaleFactorHeight = (float) screenHeight / curVideoHeight;
					float estimateScale = scaleFactorHeight;
					if (scaleFactorWidth < scaleFactorHeight) {
						estimateScale = scaleFactorWidth;
					}

					Log.i("PlatformBridge", "estimateScale " + estimateScale);

					// The factor 1 - 2*0.05 = 0.9 leaves a 5% margin on each side. Continuing the
					// example, the size becomes 972x546 and the position is x 540-486 = 54, y
					// 960-273 = 687.
					int newVideoHeight = (int) (curVideoHeight * estimateScale * (1 - (2 * paddingFactor)));
					int newVideoWidth = (int) (curVideoWidth * estimateScale * (1 - (2 * paddingFactor)));

					Log.i("PlatformBridge", "newVideoWidth " + newVideoWidth);
					Log.i("PlatformBridge", "newVideoHeight " + newVideoHeight);

					int pos_y = (int) (center_y - newVideoHeight / 2);
					int pos_x = (int) (center_x - newVideoWidth / 2);

					// The whole layout is moved, so the video and the close button added later
					// keep their offsets relative to it.
					MoveTo(layout, pos_x, pos_y);

					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
					params.width = newVideoWidth;
					params.height = newVideoHeight;

					layout.setLayoutParams(params);
					adView.requestFocus();

					Resources res = getResources();
					final String btnPackage = getPackageName();
					// The drawable is looked up by name at runtime in the app's own package.
					// getIdentifier returns 0 when no such resource exists.
					final int icon = res.getIdentifier("close_button_normal",
							"drawable", btnPackage);

					final RelativeLayout relative = new RelativeLayout(_instance);
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					final ImageButton btnClose = new ImageButton(_instance);
					btnClose.setImageResource(icon);
					btnClose.setOnClickListener(ClickListener);
					btnClose.setBackgroundColor(Color.TRANSPARENT);
					btnClose.setTag(0);
					btnClose.setId(0);
					relative.addView(btnClose);
					btnClose.setLayoutParams(params2);
					layout.addView(relative, new FrameLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));

					// position the close button once its size is known
					btnClose.post(new Runnable() {
						@Override
						public void run() {
							RelativeLayout.LayoutParams adjustedParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							int btnWidthPx = btnClose.getWidth();
							int btnHeightPx = btnClose.getHeight();
							Log.i("PlatformBridge",
									"btnClose.getWidth() !! "
											+ btnClose.getWidth());
							Log.i("PlatformBridge",
									"btnClose.getHeight() !! "
											+ btnClose.getHeight());

							// This places the button near the bottom-left of the scaled video,
							// inset by a quarter of its width. A 96x96 button with a 546-pixel
							// video gives x 24, y 450.
							MoveTo(relative, (float) btnWidthPx / 4,
									newVideoHeight - btnHeightPx);

							btnClose.setLayoutParams(adjustedParams);
						}
					});

					Log.i("PlatformBridge", "Adding ImageButton!!");
				}

			});

			adView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes every touch, including those made before the delay
					// ends. Only the press opens the link, so one tap sends one message.
					if (_clickable && event.getAction() == MotionEvent.ACTION_DOWN) {
						PlatformBridge.instance().UnitySendMessage(
								"openWinrAdLink", "CASEY WORKED");
						_instance.finish();
					}
					return true;
				}
			});

			// only allow clicking after the configured delay has passed
			TimerTask clickDelayTimer = new TimerTask() {
				public void run() {
					_clickable = true;
				}
			};

			timer = new Timer();

			PlatformBridge.instance();
			// The delay is read as milliseconds from PlatformBridge.
			timer.schedule(clickDelayTimer, (long) PlatformBridge.clickDelay);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a pending delay task from running after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * This sets the view's absolute position in pixels within its parent, including any
	 * translation.
	 */
	public static void MoveTo(View _layout, float x, float y) {
		_layout.setX(x);
		_layout.setY(y);
	}
}
