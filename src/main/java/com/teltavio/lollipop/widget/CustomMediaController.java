/*
 * A media controller that handles the fast-forward and rewind media keys itself, using the player
 * passed to setMediaPlayer. Fast forward jumps 15 seconds ahead and rewind jumps 5 seconds back,
 * each only when the player reports it can seek in that direction. All other keys go to the
 * standard controller handling.
 */
package com.teltavio.lollipop.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

public class CustomMediaController extends MediaController {

    public CustomMediaController(Context context) {
        // Passing false tells MediaController not to show its own fast-forward and rewind buttons.
        super(context, false);
    }

    public MediaPlayerControl playerControl;

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);
        // Kept for dispatchKeyEvent, which reads it on every key, so it must be set before any key
        // event arrives.
        playerControl = player;
    }

    @Override
    public final void show(int timeout) {
        super.show(timeout);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // The key is consumed on both down and up, but the seek runs only on ACTION_DOWN. For
        // example, pressing at 62000 ms targets 77000 ms.
        if (playerControl.canSeekForward() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                playerControl.seekTo(playerControl.getCurrentPosition() + 15000); // 15s
                show();
            }
            return true;
        } else if (playerControl.canSeekBackward() && keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // The target is not clamped here, so at 3000 ms it would be −2000 ms.
                playerControl.seekTo(playerControl.getCurrentPosition() - 5000); // 5s
                show();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public void setListener(ControllerListener listener) {

    }

    public interface ControllerListener {

    }
}
