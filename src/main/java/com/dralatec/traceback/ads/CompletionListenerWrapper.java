/*
 * Chains two MediaPlayer completion listeners: the added one runs first and any exception it
 * throws is logged locally (not sent as an event) and swallowed, so the player's original listener
 * still runs afterwards.
 */
package com.dralatec.traceback.ads;

import android.media.MediaPlayer;

/** Calls the added completion listener, then the player's own one. */
public final class CompletionListenerWrapper implements MediaPlayer.OnCompletionListener {
    private final MediaPlayer.OnCompletionListener original;
    private final MediaPlayer.OnCompletionListener added;

    public CompletionListenerWrapper(MediaPlayer.OnCompletionListener original, MediaPlayer.OnCompletionListener added) {
        this.original = original;
        this.added = added;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        try {
            added.onCompletion(player);
        } catch (Exception e) {
            ErrorLogger.logError("CompletionListenerWrapper", "added listener failed", e, false);
        }
        // The original listener is null when the player had none, so it is checked; the added
        // listener is called without a check and must be set.
        if (original != null) {
            original.onCompletion(player);
        }
    }
}
