package videosummary;

import android.view.View;

import com.teltavio.lollipop.videosummary.VideoSummaryRecordFragment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.C;
import kotlin.jvm.internal.Intrinsics;

/**
 * Action codes: 0 hands the clicked view to onClip, 1 rewinds by 15000 position units, and any
 * other value behaves like 0.
 */
public final class RecordRewindClickListener implements View.OnClickListener {
    public final int action;
    public final VideoSummaryRecordFragment fragment;

    public RecordRewindClickListener(VideoSummaryRecordFragment videoSummaryRecordFragment, int action) {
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
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            Intrinsics.checkNotNullExpressionValue(view, "it");
            videoSummaryRecordFragment.onClip(view);
        } else if (i == 1) {
            videoSummaryRecordFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            player = videoSummaryRecordFragment.getPlayer();
            // Subtracted in long, so the result can go negative. From 40000 it gives 25000 and a
            // plain seekTo; from 10000 it gives -5000.
            long currentPosition = player.getCurrentPosition() - 15000;
            if (currentPosition < 0) {
                // Past the start: continue from the end of the previous item
                if (player.hasPreviousMediaItem()) {
                    Timeline.Window window = new Timeline.Window();
                    player.getCurrentTimeline().getWindow(player.getPreviousMediaItemIndex(), window);
                    // The negative remainder is added to the previous window's duration, and the
                    // sum becomes the seek target.
                    currentPosition += C.usToMs(window.durationUs);
                    player.seekTo(player.getPreviousMediaItemIndex(), currentPosition);
                } else {
                    player.seekTo(0);
                }
                // Returns after seeking whenever the target is negative. When N() is false, a
                // rewind this close to the start goes back to the start.
                return;
            }
            player.seekTo(currentPosition);
        } else {
            videoSummaryRecordFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            Intrinsics.checkNotNullExpressionValue(view, "it");
            videoSummaryRecordFragment.onClip(view);
        }
    }
}
