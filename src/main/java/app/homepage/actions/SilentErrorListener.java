/*
 * Shared MediaPlayer error listener that swallows every error. Returning true marks the error as
 * handled, so the player does not go on to call its OnCompletionListener.
 */
package app.homepage.actions;

import android.media.MediaPlayer;

public final class SilentErrorListener implements MediaPlayer.OnErrorListener {

    public final static SilentErrorListener INSTANCE;

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        final AiAlbumVideoDialogFragment.Companion c = AiAlbumVideoDialogFragment.Companion;
        return true;
    }

    static {
        INSTANCE = new SilentErrorListener();
    }
}
