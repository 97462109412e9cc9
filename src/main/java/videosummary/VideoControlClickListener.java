/*
 * Routes clicks on the video screen by a fixed action code. Action 0 calls navigateWithState on
 * the fragment, while action 1 and any other value ask it to refresh the summary.
 */
package videosummary;

import android.view.View;

import com.teltavio.lollipop.videosummary.VideoSummaryVideoFragment;

import kotlin.jvm.internal.Intrinsics;

public final class VideoControlClickListener implements View.OnClickListener {
    /**
     * Only 0 navigates; every other value refreshes.
     */
    public final int action;
    public final VideoSummaryVideoFragment fragment;

    public VideoControlClickListener(VideoSummaryVideoFragment videoSummaryVideoFragment, int i) {
        this.action = i;
        this.fragment = videoSummaryVideoFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        VideoSummaryVideoFragment videoSummaryVideoFragment;
        if (i == 0) {
            videoSummaryVideoFragment = this.fragment;
            // Throws if the stored fragment is null, before navigating.
            Intrinsics.checkNotNullParameter(videoSummaryVideoFragment, "this$0");
            videoSummaryVideoFragment.navigateWithState();
        } else if (i == 1) {
            videoSummaryVideoFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryVideoFragment, "this$0");
            // Every non-zero action ends here or in the identical else branch.
            videoSummaryVideoFragment.refreshSummary();
        } else {
            videoSummaryVideoFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryVideoFragment, "this$0");
            videoSummaryVideoFragment.refreshSummary();
        }
    }
}
