/*
 * Routes clicks on live-view controls to the owning LiveViewFragment, with the mode number fixed
 * at construction selecting the action. Mode 0 reports fullscreen to the fragment's listener. Any
 * mode other than 0 or 1 reports settings to that listener. Mode 1 toggles playback, and the view
 * model's timeline label decides how: the label "Live" restarts the streaming session for the
 * current camera id, and any other value drives the recorded-session player directly.
 */
package app.cameraview;

import android.view.View;

import com.teltavio.lollipop.media.StreamingService;

import camera.session.PlaylistPlayer;

import com.google.android.exoplayer2.ExoPlayer;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                LiveViewFragment liveView = owner;
                LiveViewFragment.Companion companion = LiveViewFragment.Companion;
                // The listener field must be assigned before a click in mode 0 or the default
                // mode; a null listener raises the uninitialized-property exception rather than
                // being skipped.
                Intrinsics.checkNotNullParameter(liveView, "this$0");
                LiveViewFragment.SettingsListener listener = liveView.listener;
                if (listener != null) {
                    listener.onFullscreenClicked();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }

                break;
            }
            case 1: {
                LiveViewFragment liveView = owner;
                LiveViewFragment.Companion companion = LiveViewFragment.Companion;
                Intrinsics.checkNotNullParameter(liveView, "this$0");
                String label;
                label = liveView.getViewModel().timelineLabel.getValue();
                // The hash comparison is a cheap filter before the exact equals check; a null
                // label, like any label other than "Live", falls through to the recorded-playback
                // branch.
                if (label != null && label.hashCode() == 2368780 && label.equals("Live")) {
                    StreamingService service = liveView.streamingService;
                    // With no streaming service set on the fragment, a click while the label is
                    // "Live" does nothing.
                    if (service != null) {
                        service.restartSession(liveView.getViewModel().cameraId);
                    }
                } else {
                    PlaylistPlayer session = liveView.getExoSession();
                    // A ready session is paused. In any other state the player is set to play,
                    // after the state-4 check below.
                    if (session.isReady()) {
                        session.getPlayer().setPlayWhenReady(false);
                    } else {
                        ExoPlayer player = session.getPlayer();
                        // State 4: playback has ended, so start over from the beginning
                        if (player.getPlaybackState() == 4) {
                            player.seekTo(0L);
                        }
                        session.getPlayer().setPlayWhenReady(true);
                    }
                }

                break;
            }
            default: {
                LiveViewFragment liveView = owner;
                LiveViewFragment.Companion companion = LiveViewFragment.Companion;
                Intrinsics.checkNotNullParameter(liveView, "this$0");
                LiveViewFragment.SettingsListener listener = liveView.listener;
                if (listener != null) {
                    listener.onSettingsClicked();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }

                break;
            }
        }
    }

    /**
     * Both fields are final, so each listener instance performs the one action its mode selects
     * for its whole lifetime.
     */
    public PlayerClickListener(LiveViewFragment owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    public final LiveViewFragment owner;
    public final int mode;
}
