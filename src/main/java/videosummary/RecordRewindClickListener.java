package videosummary;

import android.view.View;

import com.teltavio.lollipop.videosummary.VideoSummaryRecordFragment;

import u8.c1_2;
import u8.e1_2;
import u8.f_2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Action codes: 0 hands the clicked view to onClip, 1 rewinds by 15000 position units, and any
 * other value behaves like 0.
 */
public final class RecordRewindClickListener implements View.OnClickListener {
    public final int action;
    public final VideoSummaryRecordFragment fragment;

    public RecordRewindClickListener(VideoSummaryRecordFragment videoSummaryRecordFragment, int i) {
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
            Intrinsics.checkNotNullExpressionValue(view, "it");
            videoSummaryRecordFragment.onClip(view);
        } else if (i == 1) {
            videoSummaryRecordFragment = this.fragment;
            i = VideoSummaryRecordFragment.companionValue;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            player = videoSummaryRecordFragment.getPlayer();
            // Subtracted in long, so the result can go negative. From 40000 it gives 25000 and a
            // plain O seek; from 10000 it gives -5000.
            long currentPosition = player.getCurrentPosition() - 15000;
            if (currentPosition < 0) {
                // Past the start: continue from the end of the previous item
                if (player.N()) {
                    e1_2.b_2 window = new e1_2.b_2();
                    player.E().f(player.u(), window);
                    // The negative remainder is added to f_2.b of the window filled for u(), and
                    // the sum becomes the seek target.
                    currentPosition += f_2.b(window.d);
                    player.e(player.u(), currentPosition);
                }
                // Returns without seeking whenever the target is negative. When N() is false, a
                // rewind this close to the start does nothing.
                return;
            }
            player.O(currentPosition);
        } else {
            videoSummaryRecordFragment = this.fragment;
            int i3 = VideoSummaryRecordFragment.companionValue;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            Intrinsics.checkNotNullExpressionValue(view, "it");
            videoSummaryRecordFragment.onClip(view);
        }
    }
}
