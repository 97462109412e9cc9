/*
 * Turns slider moves on the video screen into player seeks, treating the slider value as a
 * fraction of the current item's duration.
 */
package videosummary;

import com.teltavio.lollipop.videosummary.VideoSummaryVideoFragment;
import com.google.android.material.slider.Slider;

import kotlin.jvm.internal.Intrinsics;

public final class VideoSeekBarChangeListener implements Slider.OnChangeListener {
    public final VideoSummaryVideoFragment fragment;

    public VideoSeekBarChangeListener(VideoSummaryVideoFragment videoSummaryVideoFragment) {
        this.fragment = videoSummaryVideoFragment;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        VideoSummaryVideoFragment videoSummaryVideoFragment = this.fragment;
        Intrinsics.checkNotNullParameter(videoSummaryVideoFragment, "this$0");
        // Throws on a null slider, even though the slider is not otherwise used.
        Intrinsics.checkNotNullParameter(slider, "<anonymous parameter 0>");
        // Only seek for changes made by the user
        if (fromUser) {
            // Scales the duration by the value in float and truncates toward zero. For example,
            // 60000 and 0.25 give 15000. Durations above 16777216 ms are no longer exact as a
            // float.
            long duration = (long) (((float) videoSummaryVideoFragment.getPlayer().getDuration()) * value);
            videoSummaryVideoFragment.getPlayer().seekTo(duration);
        }
    }
}
