/*
 * Stand-in for the rewards SDK's Notification (an ad/rewards service, not rebuilt here): the part
 * of a Poptart that offers the reward first; it tells its listeners when it shows, is clicked
 * (the reward is redeemed) and is dismissed.
 */
package me.lorlato.sdk;

public class Notification {
	public interface OnShowListener {
		void onShow(Notification notification);
	}

	public interface OnClickListener {
		void onClick(Notification notification);
	}

	public interface OnDismissListener {
		void onDismiss(Notification notification);
	}

	private OnShowListener onShowListener;
	private OnClickListener onClickListener;
	private OnDismissListener onDismissListener;

	public void setOnShowListener(OnShowListener listener) {
		onShowListener = listener;
	}

	public void setOnClickListener(OnClickListener listener) {
		onClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		onDismissListener = listener;
	}

	void shown() {
		if (onShowListener != null) onShowListener.onShow(this);
	}

	void clicked() {
		if (onClickListener != null) onClickListener.onClick(this);
	}

	void dismissed() {
		if (onDismissListener != null) onDismissListener.onDismiss(this);
	}
}
