/*
 * Handles navigation clicks on the video screen by a fixed action code. Action 0 performs a back
 * press on the hosting activity, while any other value calls returnToCamera on the fragment. The
 * activity is looked up at click time, so the result depends on whether the fragment is still
 * attached.
 */
package videosummary;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.teltavio.lollipop.videosummary.VideoSummaryVideoFragment;

import kotlin.jvm.internal.Intrinsics;

public final class VideoNavClickListener implements View.OnClickListener {
    /**
     * Only 0 goes back; every other value returns to the camera.
     */
    public final int action;
    public final VideoSummaryVideoFragment fragment;

    public VideoNavClickListener(VideoSummaryVideoFragment videoSummaryVideoFragment, int i) {
        this.action = i;
        this.fragment = videoSummaryVideoFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        VideoSummaryVideoFragment videoSummaryVideoFragment;
        VideoSummaryVideoFragment.Companion companion;
        if (i == 0) {
            videoSummaryVideoFragment = this.fragment;
            companion = VideoSummaryVideoFragment.Companion;
            Intrinsics.checkNotNullParameter(videoSummaryVideoFragment, "this$0");
            FragmentActivity activity = videoSummaryVideoFragment.getActivity();
            // A detached fragment has no activity, and the back click then does nothing.
            if (activity != null) {
                activity.onBackPressed();
            }
        } else if (i == 1) {
            videoSummaryVideoFragment = this.fragment;
            companion = VideoSummaryVideoFragment.Companion;
            Intrinsics.checkNotNullParameter(videoSummaryVideoFragment, "this$0");
            // Reached for action 1; the else branch below makes the same call for all remaining
            // values.
            videoSummaryVideoFragment.returnToCamera();
        } else {
            videoSummaryVideoFragment = this.fragment;
            companion = VideoSummaryVideoFragment.Companion;
            Intrinsics.checkNotNullParameter(videoSummaryVideoFragment, "this$0");
            videoSummaryVideoFragment.returnToCamera();
        }
    }
}
