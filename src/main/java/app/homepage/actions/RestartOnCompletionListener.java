/*
 * Restarts a MediaPlayer each time it finishes, which gives looped playback. The two shared
 * instances differ only in their variant value, and both call start().
 */
package app.homepage.actions;

import android.media.MediaPlayer;

public final class RestartOnCompletionListener implements MediaPlayer.OnCompletionListener {

    public final int variant;
    public final static RestartOnCompletionListener defaultInstance;
    public final static RestartOnCompletionListener restartInstance;

    public RestartOnCompletionListener(int variant) {
        this.variant = variant;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        // Both branches end in start(); on a player that has completed, this plays again from the
        // beginning.
        switch (variant) {
            case 0:
            {
                final AiAlbumVideoDialogFragment.Companion c = AiAlbumVideoDialogFragment.Companion;
                player.start();
                return;
            }
            default:
                player.start();
                return;
        }
    }

    static {
        // restartInstance holds variant 0 and defaultInstance holds variant 1; either one works as
        // a completion listener.
        restartInstance = new RestartOnCompletionListener(0);
        defaultInstance = new RestartOnCompletionListener(1);
    }
}
