/*
 * Click handler for the timeline: action 0 steps the interval down one slot in the view model's
 * speedOptions, and any other value starts the care page activity for the current camera.
 */
package app.cameraview;

import android.content.Context;
import android.view.View;

import com.teltavio.lollipop.cameraview.TimelineFragment;
import com.teltavio.lollipop.purchase.CarePageActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Action 0 moves the timeline interval one index down. Any other value opens the care page
 * for this camera.
 */
public final class TimelineCareClickListener implements View.OnClickListener {
    public final int action;
    public final TimelineFragment fragment;

    public TimelineCareClickListener(TimelineFragment timelineFragment, int action) {
        this.action = action;
        this.fragment = timelineFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int max;
        switch (this.action) {
            case 0:
                TimelineFragment timelineFragment = this.fragment;
                Intrinsics.checkNotNullParameter(timelineFragment, "this$0");
                CameraViewModel viewModel = timelineFragment.getViewModel();
                // Set before the index check, so the next seek is skipped even when the index is
                // already 0 and nothing else changes.
                viewModel.skipNextSeek = true;
                Integer stepIndex = viewModel.stepIndex.getValue();
                // A missing index is treated as 1, so max below becomes 0 and the first option is
                // selected.
                if (stepIndex == null) {
                    stepIndex = 1;
                }
                // Clamped at 0: index 2 gives 1, and index 0 gives max(-1, 0) = 0.
                max = Math.max(stepIndex.intValue() - 1, 0);
                Integer currentStepIndex = viewModel.stepIndex.getValue();
                // The LiveData is written only when the index changes; stepMillis is set first so
                // observers notified by setValue already read the new interval.
                if (currentStepIndex == null || max != currentStepIndex.intValue()) {
                    // speedOptions needs an entry at index max, or get throws
                    // IndexOutOfBoundsException.
                    viewModel.stepMillis = viewModel.speedOptions.get(max).longValue();
                    viewModel.stepIndex.setValue(Integer.valueOf(max));
                    return;
                }
                return;
            default:
                TimelineFragment timelineFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(timelineFragment2, "this$0");
                CarePageActivity.Launcher launcher = CarePageActivity.launcher;
                Context requireContext = timelineFragment2.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                // Passes the camera id, this fragment's simple class name as the source, and an
                // empty last argument.
                timelineFragment2.startActivity(launcher.createIntent(requireContext, timelineFragment2.getViewModel().cameraId, TimelineFragment.class.getSimpleName(), ""));
                return;
        }
    }
}
