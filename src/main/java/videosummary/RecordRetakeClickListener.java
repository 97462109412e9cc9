/*
 * Maps a click on the record screen to a fixed action. Action 1 toggles playback of the fragment's
 * player, while action 0 and any other value cycle the playback speed through the fragment.
 */
package videosummary;

import android.view.View;

import com.teltavio.lollipop.videosummary.VideoSummaryRecordFragment;

import kotlin.jvm.internal.Intrinsics;

public final class RecordRetakeClickListener implements View.OnClickListener {
    /**
     * Only 1 toggles playback; every other value cycles the speed.
     */
    public final int action;
    public final VideoSummaryRecordFragment fragment;

    public RecordRetakeClickListener(VideoSummaryRecordFragment videoSummaryRecordFragment, int action) {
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
            videoSummaryRecordFragment.cycleSpeed();
        } else if (i == 1) {
            videoSummaryRecordFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            // The toggle tests isPlaying, not playWhenReady. A player that is waiting to play but
            // buffering is not playing, so a click then sets playWhenReady to true again instead
            // of pausing.
            if (videoSummaryRecordFragment.getPlayer().isPlaying()) {
                videoSummaryRecordFragment.getPlayer().setPlayWhenReady(false);
            } else {
                videoSummaryRecordFragment.getPlayer().setPlayWhenReady(true);
            }
        } else {
            videoSummaryRecordFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            videoSummaryRecordFragment.cycleSpeed();
        }
    }
}
