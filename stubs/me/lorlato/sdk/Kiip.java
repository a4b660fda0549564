/*
 * Stand-in for the rewards SDK's client Kiip (an ad/rewards service, not rebuilt here). It keeps
 * the app's key and secret and the user properties it is given, and answers on the main thread:
 * a call before init, with an empty app key or with an empty moment id fails through onFailed;
 * a session start or end and a saved moment finish through onFinished. In test mode a saved
 * moment brings back a Poptart offering a reward for that moment, otherwise none (null).
 * Redeeming that reward gives the content listener the moment, its quantity, a new transaction
 * id and a signature made from the secret and that id.
 */
package me.lorlato.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Date;
import java.util.UUID;

public class Kiip {
	public interface Callback {
		void onFailed(Kiip kiip, Exception exception);

		void onFinished(Kiip kiip, Poptart poptart);
	}

	public interface OnContentListener {
		void onContent(String momentId, int quantity, String transactionId, String signature);
	}

	private static final Kiip sInstance = new Kiip();
	private Application app;
	private String key, secret, session, gender, email, userId;
	private Date birthday;
	private boolean testMode;
	private OnContentListener onContentListener;

	public static void init(Application app, String key, String secret) {
		sInstance.app = app;
		sInstance.key = key;
		sInstance.secret = secret;
	}

	public static Kiip getInstance() {
		return sInstance;
	}

	public void setOnContentListener(OnContentListener listener) {
		onContentListener = listener;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public void startSession(Callback callback) {
		if (ready(callback, "session")) {
			session = UUID.randomUUID().toString();
			finish(callback, null);
		}
	}

	public void endSession(Callback callback) {
		if (ready(callback, "session")) {
			session = null;
			finish(callback, null);
		}
	}

	public void saveMoment(String id, Callback callback) {
		saveMoment(id, 1, callback);
	}

	public void saveMoment(String id, double value, Callback callback) {
		if (ready(callback, id)) finish(callback, testMode ? new Poptart(this, id, (int) value) : null);
	}

	/** the notification of a test reward was clicked: the reward is redeemed */
	void redeem(final Poptart poptart) {
		final String transaction = UUID.randomUUID().toString();
		final String signature = UUID.nameUUIDFromBytes((secret + transaction).getBytes()).toString();
		post(() -> {
			if (onContentListener != null) onContentListener.onContent(poptart.momentId, poptart.quantity, transaction, signature);
		});
	}

	private boolean ready(final Callback callback, String id) {
		final String error = app == null ? "Kiip is not initialized" : TextUtils.isEmpty(key) ? "empty app key"
				: TextUtils.isEmpty(id) ? "empty moment id" : null;
		if (error != null) post(() -> callback.onFailed(this, new IllegalStateException(error)));
		return error == null;
	}

	private void finish(final Callback callback, final Poptart poptart) {
		post(() -> callback.onFinished(this, poptart));
	}

	static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
