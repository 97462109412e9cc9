/*
 * Handles clicks on the record screen's navigation controls by a fixed action code. Action 0
 * performs a back press on the hosting activity. Action 2 jumps the fragment's player to the next
 * playlist item. Action 1, and any value other than 0 and 2, toggles mute on the fragment. The
 * activity or the player is looked up from the fragment at the moment of each click.
 */
package videosummary;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.teltavio.lollipop.videosummary.VideoSummaryRecordFragment;

import com.google.android.exoplayer2.ExoPlayer;
import kotlin.jvm.internal.Intrinsics;

public final class RecordNavClickListener implements View.OnClickListener {
    /**
     * Only 0 and 2 have behaviour of their own; every other value toggles mute.
     */
    public final int action;
    public final VideoSummaryRecordFragment fragment;

    public RecordNavClickListener(VideoSummaryRecordFragment videoSummaryRecordFragment, int action) {
        this.action = action;
        this.fragment = videoSummaryRecordFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        VideoSummaryRecordFragment videoSummaryRecordFragment;
        if (i == 0) {
            videoSummaryRecordFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            FragmentActivity activity = videoSummaryRecordFragment.getActivity();
            // getActivity returns null once the fragment is detached, and the back click then does
            // nothing.
            if (activity != null) {
                activity.onBackPressed();
            }
        } else if (i == 1) {
            videoSummaryRecordFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            videoSummaryRecordFragment.toggleMute();
        } else if (i == 2) {
            videoSummaryRecordFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            ExoPlayer player = videoSummaryRecordFragment.getPlayer();
            // Nothing happens with no next item. Otherwise it plays from that item's start.
            if (player.hasNextMediaItem()) {
                player.seekTo(player.getNextMediaItemIndex(), 0L);
            }
        } else {
            videoSummaryRecordFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            videoSummaryRecordFragment.toggleMute();
        }
    }
}
