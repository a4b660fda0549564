package me.lorlato.internal;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

import me.lorlato.sdk.Poptart;

/** Manages the queue of poptarts shown on behalf of a fragment. */
public final class KiipFragmentHelper {
	private List<Poptart> mQueue;
	private Activity mActivity;
	private DialogInterface.OnShowListener mOnShowListener;
	private DialogInterface.OnDismissListener mOnDismissListener;
	private static List<Poptart> sDefaultQueue;
	
	/** Sets the queue that newly created helpers share instead of creating their own. */
	public static void setDefaultQueue(List<Poptart> queue) {
		sDefaultQueue = queue;
	}

	/** Returns the shared default queue of poptarts, or null if none was set. */
	public static List<Poptart> getDefaultQueue() {
		return sDefaultQueue;
	}
	
	/**
	 * Uses the default queue if setDefaultQueue(List<Poptart>) was previously invoked,
	 * otherwise a new queue.
	 */
	public KiipFragmentHelper() {
		// With a default queue set, all helpers share one list and lock on it.
		mQueue = (sDefaultQueue != null ? sDefaultQueue : new LinkedList<Poptart>());
	}
	
	/** Returns the activity the fragment is attached to, or null if detached. */
	private Activity getActivity() { return mActivity; }
	
	/** Returns the queue of poptarts. */
	List<Poptart> getQueue() { return mQueue; }
	
	/** Sets the callback invoked when a poptart is about to be shown. */
	public void setOnShowListener(DialogInterface.OnShowListener listener) {
		mOnShowListener = listener;
	}

	/** Sets the callback invoked when a poptart is dismissed, before the next is shown. */
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mOnDismissListener = listener;
	}

	/** 
	 * Queues a poptart, showing it right away if the queue was empty.
	 */
	public void showPoptart(Poptart poptart) {
		if (poptart == null) {
			return;
		}
		synchronized (mQueue) {
			mQueue.add(poptart);
			// Size 1 means nothing was showing before this add; otherwise the dismiss callback of
			// the current poptart shows this one later.
			if (mQueue.size() == 1) {
				showNextPoptart(true);
			}			
		}
	}
	
	private void showNextPoptart(boolean animate) {
		if (mQueue.size() > 0 && getActivity() != null) {
			Poptart poptart = mQueue.get(0);
			if (mOnShowListener != null) {
				mOnShowListener.onShow(poptart);
			}
			// The tag records which activity showed the poptart, so onStart and onDestroyView can
			// tell whether it belongs to the current activity.
			poptart.setTag(getActivity().hashCode());
			poptart.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Poptart dismissed = (Poptart) dialog;
					// Cleared first so a later dismiss of the same poptart cannot dequeue a second
					// time.
					dismissed.setOnDismissListener(null);
					synchronized (mQueue) {						
						if (mOnDismissListener != null) {
							mOnDismissListener.onDismiss(dismissed);
						}
						// The shown poptart is always at index 0, so removing index 0 drops the
						// one just dismissed before the next is shown.
						mQueue.remove(0);
						showNextPoptart(true);
					}
				}
			});
			poptart.show(getActivity(), animate);
		}
	}
	
	/** Removes a queued poptart, or dismisses it if it is the one currently shown. */
	public void dismissPoptart(Poptart poptart) {
		synchronized (mQueue) {
			int idx = mQueue.indexOf(poptart);
			// Index 0 is the poptart on screen; it is dismissed rather than removed so its dismiss
			// callback removes it and advances the queue. A poptart not in the queue gives -1 and
			// is ignored.
			if (idx > 0) {
				mQueue.remove(idx);
			} else if (idx == 0) {
				mQueue.get(idx).dismiss();
			}
		}
	}
	
	private void pause(Poptart poptart) {
		// The listener is dropped before cancelling so the poptart stays at the head of the queue
		// and is shown again by the next onStart.
		poptart.setOnDismissListener(null);
		poptart.cancel();
	}
	
	/** Normally invoked from a Fragment.onAttach(Activity). */
	public void onAttach(Activity activity) {
		mActivity = activity;
	}
	
	/** Normally invoked from a Fragment.onCreate(Bundle). */
	public void onCreate(Bundle savedInstanceState) {
		// Nop.
	}
	
	/** Normally invoked from a Fragment.onStart(). */
	public void onStart() {
		if(mQueue.size() > 0) {
			Poptart poptart = mQueue.get(0);
			Object tag = poptart.getTag();
			if(poptart.isShowing() && tag != null && !tag.equals(getActivity().hashCode())) {
				// If a different activity is showing the poptart, stop it.
				pause(poptart);
			}
		}
		// Shown without animation, since this restores a poptart that was already visible.
		showNextPoptart(false);
	}
	
	/** Normally invoked from a Fragment.onStop(). */
	public void onStop() {
		// Nop.
	}

	/** Normally invoked from a Fragment.onDestroyView(). */
	public void onDestroyView() {
		if(mQueue.size() > 0) {
			Poptart poptart = mQueue.get(0);
			Object tag = poptart.getTag();
			if(tag != null && tag.equals(getActivity().hashCode())) {
				pause(poptart);
			}
		}
	}
	
	/** Normally invoked from a Fragment.onDestroy(). */
	public void onDestroy() {
		// If the queue is a reference to the default queue, leave it be. Otherwise,
		// clear its remaining items.
		if(mQueue != sDefaultQueue) {
			mQueue.clear();
		}
	}
	
	/** Normally invoked from a Fragment.onDetach(). */
	public void onDetach() {
		mActivity = null;
	}
}
