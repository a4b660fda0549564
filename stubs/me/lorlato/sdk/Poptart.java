/*
 * Stand-in for the rewards SDK's Poptart (an ad/rewards service, not rebuilt here): the reward
 * offered for a saved moment, a plain dialog titled with the moment. It shows its Notification
 * first ("Redeem" clicks it and redeems the reward, "Close" dismisses it), then, once redeemed,
 * its Modal; the poptart is dismissed with the last of them. The tag is the caller's.
 */
package me.lorlato.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Poptart implements DialogInterface {
	private final Kiip kiip;
	final String momentId;
	final int quantity;
	private final Notification notification = new Notification();
	private final Modal modal = new Modal();
	private Object tag;
	private OnShowListener onShowListener;
	private OnDismissListener onDismissListener;
	private AlertDialog dialog;
	private boolean redeemed;

	Poptart(Kiip kiip, String momentId, int quantity) {
		this.kiip = kiip;
		this.momentId = momentId;
		this.quantity = quantity;
	}

	public Notification getNotification() {
		return notification;
	}

	public Modal getModal() {
		return modal;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public void setOnShowListener(OnShowListener listener) {
		onShowListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		onDismissListener = listener;
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/** shows the notification, or the modal once the reward was redeemed, on the activity */
	public void show(Activity activity, boolean animate) {
		if (!isShowing()) open(activity, true);
	}

	@Override
	public void dismiss() {
		if (dialog != null) dialog.dismiss();
	}

	@Override
	public void cancel() {
		dismiss();
	}

	private void open(final Activity activity, final boolean first) {
		final boolean atModal = redeemed;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(momentId).setNegativeButton("Close", null);
		if (atModal) builder.setMessage("Redeemed: " + quantity + " x " + momentId);
		else builder.setMessage("A reward: " + quantity + " x " + momentId).setPositiveButton("Redeem", (d, which) -> {
			redeemed = true;
			notification.clicked();
			kiip.redeem(this);
		});
		dialog = builder.create();
		dialog.setOnShowListener(d -> {
			if (first && onShowListener != null) onShowListener.onShow(this);
			if (atModal) modal.shown();
			else notification.shown();
		});
		dialog.setOnDismissListener(d -> {
			if (atModal) modal.dismissed();
			else notification.dismissed();
			if (d != dialog) return; // shown again meanwhile, on another activity
			if (!atModal && redeemed) open(activity, false);
			else if (onDismissListener != null) onDismissListener.onDismiss(this);
		});
		dialog.show();
	}
}
