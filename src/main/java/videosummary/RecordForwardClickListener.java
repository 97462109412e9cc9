/*
 * Dispatches a click on the record screen by a fixed action code. Actions 0 and 1 both toggle the
 * fragment's orientation. Action 2 skips playback 15000 ms forward, even across playlist items.
 * Any other value opens the gallery for the current summary's camera. The skip reads position and
 * duration from the fragment's player on each click, and the gallery branch reads the summary from
 * the fragment's view model.
 */
package videosummary;

import android.content.Context;
import android.view.View;

import com.teltavio.lollipop.MainActivity;
import com.teltavio.lollipop.data.VideoSummary;
import com.teltavio.lollipop.videosummary.VideoSummaryRecordFragment;

import com.google.android.exoplayer2.ExoPlayer;
import kotlin.jvm.internal.Intrinsics;

public final class RecordForwardClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick. Negative values and values above 2 all open the gallery.
     */
    public final int action;
    public final VideoSummaryRecordFragment fragment;

    public RecordForwardClickListener(VideoSummaryRecordFragment videoSummaryRecordFragment, int action) {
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
            videoSummaryRecordFragment.toggleOrientation();
        } else if (i == 1) {
            videoSummaryRecordFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            videoSummaryRecordFragment.toggleOrientation();
        } else if (i == 2) {
            videoSummaryRecordFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryRecordFragment, "this$0");
            ExoPlayer player = videoSummaryRecordFragment.getPlayer();
            // The target is in milliseconds: 15000 past the position within the current item.
            long currentPosition = player.getCurrentPosition() + 15000;
            // Overshoot carries over. At 50000 of 60000 the target 65000 exceeds the duration, so
            // the next item plays from 5000. A target exactly equal to the duration still takes the
            // plain seekTo branch.
            if (currentPosition > player.getDuration()) {
                // Past the end: continue into the next item
                if (player.hasNextMediaItem()) {
                    // With no next item, an overshooting skip does nothing.
                    player.seekTo(player.getNextMediaItemIndex(), currentPosition - player.getDuration());
                }
            } else {
                player.seekTo(currentPosition);
            }
        } else {
            VideoSummaryRecordFragment videoSummaryRecordFragment2 = this.fragment;
            MainActivity.Companion companion = MainActivity.Companion;
            // requireContext throws when the fragment is not attached, so the gallery intent is
            // only built while a context exists.
            Context requireContext = videoSummaryRecordFragment2.requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            // Reads the summary's current value from the view model. The check below throws when
            // it is null, so nothing starts before a summary is set.
            VideoSummary videoSummary = (VideoSummary) videoSummaryRecordFragment2.getViewModel().getSummary().getValue();
            Intrinsics.checkNotNull(videoSummary);
            // The gallery intent is keyed by the summary's camera id and started from the
            // fragment.
            videoSummaryRecordFragment2.startActivity(companion.getGalleryIntent(requireContext, videoSummary.getCameraId()));
        }
    }
}
