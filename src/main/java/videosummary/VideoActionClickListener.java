/*
 * Starts a download from the video screen. Every action value takes the same path: it asks the
 * fragment to require storage permission and hands it a new DownloadAction built on the same
 * fragment.
 */
package videosummary;

import android.view.View;

import com.teltavio.lollipop.videosummary.VideoSummaryVideoFragment;

import kotlin.jvm.internal.Intrinsics;

public final class VideoActionClickListener implements View.OnClickListener {
    /**
     * Stored at construction, but both branches make the same call.
     */
    public final int action;
    public final VideoSummaryVideoFragment fragment;

    public VideoActionClickListener(VideoSummaryVideoFragment videoSummaryVideoFragment, int i) {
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
            // A new DownloadAction is created on each click. Whether and when it runs is decided
            // by requireStoragePermission.
            videoSummaryVideoFragment.requireStoragePermission(new DownloadAction(videoSummaryVideoFragment));
        } else {
            videoSummaryVideoFragment = this.fragment;
            Intrinsics.checkNotNullParameter(videoSummaryVideoFragment, "this$0");
            videoSummaryVideoFragment.requireStoragePermission(new DownloadAction(videoSummaryVideoFragment));
        }
    }
}
