/*
 * Stand-in for the rewards SDK's Modal (an ad/rewards service, not rebuilt here): the part of a
 * Poptart shown once the reward is redeemed. It plays the reward's video when it shows; the video
 * finishes after VIDEO_MILLIS, or is stopped when the modal is dismissed first.
 */
package me.lorlato.sdk;

import java.util.Timer;
import java.util.TimerTask;

public class Modal {
	public interface OnShowListener {
		void onShow(Modal modal);
	}

	public interface OnDismissListener {
		void onDismiss(Modal modal);
	}

	public interface VideoListener {
		void onVideoWillPlay();

		void onVideoFinished();

		void onVideoStopped();
	}

	static final long VIDEO_MILLIS = 500;
	private OnShowListener onShowListener;
	private OnDismissListener onDismissListener;
	private VideoListener videoListener;
	private Timer video;

	public void setOnShowListener(OnShowListener listener) {
		onShowListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		onDismissListener = listener;
	}

	public void setVideoListener(VideoListener listener) {
		videoListener = listener;
	}

	void shown() {
		if (onShowListener != null) onShowListener.onShow(this);
		if (videoListener != null) videoListener.onVideoWillPlay();
		final Timer playing = video = new Timer(true);
		playing.schedule(new TimerTask() {
			@Override
			public void run() {
				playing.cancel();
				Kiip.post(() -> {
					if (video != playing) return;
					video = null;
					if (videoListener != null) videoListener.onVideoFinished();
				});
			}
		}, VIDEO_MILLIS);
	}

	void dismissed() {
		if (video != null) {
			video.cancel();
			video = null;
			if (videoListener != null) videoListener.onVideoStopped();
		}
		if (onDismissListener != null) onDismissListener.onDismiss(this);
	}
}
