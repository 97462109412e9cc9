/*
 * Routes a click on the record screen to one of two fragment actions, chosen by an int fixed at
 * construction. Action 1 steps the fragment's player back to the previous playlist item. Action 0,
 * and any value other than 1, passes the clicked view to onCapture. The fragment and the action
 * are stored once and read again on each click.
 */
package videosummary;

import android.view.View;

import com.teltavio.lollipop.videosummary.VideoSummaryRecordFragment;

import com.google.android.exoplayer2.ExoPlayer;
import kotlin.jvm.internal.Intrinsics;

public final class RecordActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick. Only 1 differs; every other value captures.
     */
    public final int action;
    public final VideoSummaryRecordFragment fragment;

    public RecordActionClickListener(VideoSummaryRecordFragment videoSummaryRecordFragment, int action) {
        this.action = action;
        this.fragment = videoSummaryRecordFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        VideoSummaryRecordFragment videoSummaryRecordFragment;
        ExoPlayer player;
        if (i == 0) {
            videoSummaryRecordFragment = this.fragment;
            // Throws if the stored fragment is null, before any fragment method runs.
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            // The clicked view must be non-null, since it is passed on to onCapture.
            Intrinsics.checkNotNullExpressionValue(view, "it");
            videoSummaryRecordFragment.onCapture(view);
        } else if (i == 1) {
            videoSummaryRecordFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            // The player is fetched from the fragment on each click, not held by this listener.
            player = videoSummaryRecordFragment.getPlayer();
            // Nothing happens with no previous item. Otherwise it plays from that item's start.
            if (player.hasPreviousMediaItem()) {
                player.seekTo(player.getPreviousMediaItemIndex(), 0L);
            }
        } else {
            videoSummaryRecordFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            Intrinsics.checkNotNullExpressionValue(view, "it");
            videoSummaryRecordFragment.onCapture(view);
        }
    }
}
