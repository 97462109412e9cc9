/*
 * Click handler for two timeline buttons. Action 0 moves the view model's currentTime to another
 * event and then recomputes the hasNextEvent and hasPrevEvent flags from the new position; moment
 * mode searches motion and noise records, other modes search events. The other action shows one
 * filter dialog, looked up by tag in the child fragment manager so that repeated taps never stack
 * a second copy.
 */
package app.cameraview;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.ui.filter.EventFilterDialog;
import com.teltavio.lollipop.cameraview.TimelineFragment;
import com.teltavio.lollipop.data.Event;
import com.teltavio.lollipop.data.Motion;
import com.teltavio.lollipop.data.Noise;
import kotlin.jvm.internal.Intrinsics;

/**
 * Action 0 jumps the timeline to a nearby event. Any other value opens the filter dialog that
 * matches the paused state.
 */
public final class TimelineFilterClickListener implements View.OnClickListener {
    public final int action;
    public final TimelineFragment fragment;

    public TimelineFilterClickListener(TimelineFragment timelineFragment, int action) {
        this.action = action;
        this.fragment = timelineFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                TimelineFragment timelineFragment = this.fragment;
                Intrinsics.checkNotNullParameter(timelineFragment, "this$0");
                CameraViewModel viewModel = timelineFragment.getViewModel();
                // Only Boolean.TRUE counts as moment mode; null takes the event path.
                if (Intrinsics.areEqual(viewModel.isMomentMode.getValue(), Boolean.TRUE)) {
                    // Used as the fallback for a missing motion or noise, so a missing record can
                    // never be the minimum below.
                    long currentTimeMillis = System.currentTimeMillis();
                    Motion findPreviousMotion = viewModel.findPreviousMotion();
                    long timestamp = findPreviousMotion != null ? findPreviousMotion.getTimestamp() : currentTimeMillis;
                    Noise findPreviousNoise = viewModel.findPreviousNoise();
                    // Example: a previous motion at now-60000 and no previous noise gives min =
                    // now-60000.
                    long min = Math.min(timestamp, findPreviousNoise != null ? findPreviousNoise.getTimestamp() : currentTimeMillis);
                    // If neither record exists both values equal now, min is not below now, and
                    // the position does not move.
                    if (min < currentTimeMillis) {
                        // Lands 5000 ms before the earlier record, now-65000 in the example above;
                        // cursor, noise and motion are reset and the selection cleared.
                        viewModel.currentTime = min - 5000;
                        viewModel.resetCursor();
                        viewModel.resetNoise();
                        viewModel.resetMotion();
                        viewModel.onEventSelected(null);
                    }
                    // hasNextEvent is fed from the previous-search results and hasPrevEvent from
                    // the next-search results, both run against the updated position.
                    viewModel.hasNextEvent.setValue(Boolean.valueOf(viewModel.findPreviousMotion() != null || viewModel.findPreviousNoise() != null));
                    viewModel.hasPrevEvent.setValue(Boolean.valueOf(viewModel.findNextMotion() != null || viewModel.findNextNoise() != null));
                    return;
                }
                // Searches forward from currentTime; when no later event exists the position is
                // unchanged and only the flags are refreshed.
                Event findNextEvent = viewModel.findNextEvent(viewModel.currentTime);
                if (findNextEvent != null) {
                    // Places the position 10000 ms before the event, for example an event at
                    // 120000 sets currentTime to 110000; noise is not reset on this path.
                    viewModel.currentTime = findNextEvent.getEventTime() - 10000;
                    viewModel.resetCursor();
                    viewModel.resetMotion();
                    viewModel.onEventSelected(findNextEvent);
                    viewModel.currentEvent.setValue(findNextEvent);
                }
                // Both flags are computed from the updated currentTime, so they reflect the
                // position after the jump.
                viewModel.hasNextEvent.setValue(Boolean.valueOf(viewModel.findNextEvent(viewModel.currentTime) != null));
                viewModel.hasPrevEvent.setValue(Boolean.valueOf(viewModel.findPreviousEvent(viewModel.currentTime) != null));
                return;
            default:
                TimelineFragment timelineFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(timelineFragment2, "this$0");
                // Outside moment mode, including a null value, the event filter dialog is used.
                if (!Intrinsics.areEqual(timelineFragment2.getViewModel().isMomentMode.getValue(), Boolean.TRUE)) {
                    FragmentManager childFragmentManager = timelineFragment2.getChildFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
                    // The tag lookup allows only one dialog: a tap while it is already showing
                    // does nothing.
                    if (childFragmentManager.findFragmentByTag("EventFilterDialog") == null) {
                        new EventFilterDialog().show(childFragmentManager, "EventFilterDialog");
                        return;
                    }
                    return;
                }
                FragmentManager childFragmentManager2 = timelineFragment2.getChildFragmentManager();
                Intrinsics.checkNotNullExpressionValue(childFragmentManager2, "childFragmentManager");
                // Same single-copy check, under the moment filter dialog's tag.
                if (childFragmentManager2.findFragmentByTag("MomentFilterDialogFragment") == null) {
                    new MomentFilterDialogFragment().show(childFragmentManager2, "MomentFilterDialogFragment");
                    return;
                }
                return;
        }
    }
}
