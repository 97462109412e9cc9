/*
 * Handles the video screen's play/pause and share clicks by a fixed action code. Action 0 toggles
 * playback of the fragment's player, while action 1 and any other value call shareVideo on the
 * fragment.
 */
package videosummary;

import android.view.View;

import com.teltavio.lollipop.videosummary.VideoSummaryVideoFragment;

import com.google.android.exoplayer2.ExoPlayer;
import kotlin.jvm.internal.Intrinsics;

public final class VideoPlayPauseClickListener implements View.OnClickListener {
    /**
     * Only 0 toggles playback; every other value shares.
     */
    public final int action;
    public final VideoSummaryVideoFragment fragment;

    public VideoPlayPauseClickListener(VideoSummaryVideoFragment videoSummaryVideoFragment, int i) {
        this.action = i;
        this.fragment = videoSummaryVideoFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        VideoSummaryVideoFragment videoSummaryVideoFragment;
        if (i == 0) {
            videoSummaryVideoFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryVideoFragment, "this$0");
            ExoPlayer player = videoSummaryVideoFragment.getPlayer();
            // Playback has ended: start over from the beginning
            if (player.getPlaybackState() == 4) {
                // The seek runs before the toggle. After the end the player is not playing, so the
                // same click then sets playWhenReady to true and playback restarts from 0.
                player.seekTo(0);
            }
            // isPlaying is false both while paused and while buffering, so a click in either state
            // asks for playback.
            if (player.isPlaying()) {
                player.setPlayWhenReady(false);
            } else {
                player.setPlayWhenReady(true);
            }
        } else if (i == 1) {
            videoSummaryVideoFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryVideoFragment, "this$0");
            // Reached for action 1; the else branch makes the same call for all remaining values.
            videoSummaryVideoFragment.shareVideo();
        } else {
            videoSummaryVideoFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryVideoFragment, "this$0");
            videoSummaryVideoFragment.shareVideo();
        }
    }
}
