package videosummary;

import android.view.View;

import com.teltavio.lollipop.videosummary.VideoSummaryRecordFragment;

import u8.c1_2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Action codes: 0 hands the clicked view to onCapture, 1 drives the player through N, u and e, and
 * any other value behaves like 0.
 */
public final class RecordActionClickListener implements View.OnClickListener {
    public final int action;
    public final VideoSummaryRecordFragment fragment;

    public RecordActionClickListener(VideoSummaryRecordFragment videoSummaryRecordFragment, int i) {
        this.action = i;
        this.fragment = videoSummaryRecordFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        VideoSummaryRecordFragment videoSummaryRecordFragment;
        c1_2 player;
        if (i == 0) {
            videoSummaryRecordFragment = this.fragment;
            int i2 = VideoSummaryRecordFragment.companionValue;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            // A null clicked view throws here, before onCapture runs.
            Intrinsics.checkNotNullExpressionValue(view, "it");
            videoSummaryRecordFragment.onCapture(view);
        } else if (i == 1) {
            videoSummaryRecordFragment = this.fragment;
            i = VideoSummaryRecordFragment.companionValue;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            player = videoSummaryRecordFragment.getPlayer();
            // Nothing happens when N() is false. Otherwise e gets u() and a start of 0.
            if (player.N()) {
                player.e(player.u(), 0L);
            }
        } else {
            videoSummaryRecordFragment = this.fragment;
            int i3 = VideoSummaryRecordFragment.companionValue;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            Intrinsics.checkNotNullExpressionValue(view, "it");
            videoSummaryRecordFragment.onCapture(view);
        }
    }
}
