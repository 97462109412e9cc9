/*
 * Handles two timeline buttons for the fragment's camera view model, selected by the mode given at
 * construction. Mode 0 steps the cursor back to an earlier item. In moment mode that is the later
 * of the previous motion and previous noise timestamps; otherwise it is the previous event before
 * currentTime. After the jump it resets cursor state and recomputes the two navigation flags from
 * the new position. Any other mode switches the view model into moment mode.
 */
package app.cameraview;

import android.view.View;

import com.teltavio.lollipop.cameraview.TimelineFragment;
import com.teltavio.lollipop.data.Event;
import com.teltavio.lollipop.data.Motion;
import com.teltavio.lollipop.data.Noise;

import kotlin.jvm.internal.Intrinsics;

public final class TimelineClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                TimelineFragment timelineFragment = fragment;
                Intrinsics.checkNotNullParameter(timelineFragment, "this$0");

                CameraViewModel viewModel = timelineFragment.getViewModel();

                if (Intrinsics.areEqual(viewModel.isMomentMode.getValue(), Boolean.TRUE)) {
                    long timeA;
                    // A missing motion or noise counts as timestamp 0. For example, motion at
                    // 120000 and no noise gives timeC 120000 and a new currentTime of 115000; if
                    // both are missing, timeC is 0 and the cursor stays put.
                    Motion motion = viewModel.findPreviousMotion();
                    if (motion != null) {
                        timeA = motion.getTimestamp();
                    } else {
                        timeA = 0;
                    }

                    long timeB;
                    Noise noise = viewModel.findPreviousNoise();
                    if (noise != null) {
                        timeB = noise.getTimestamp();
                    } else {
                        timeB = 0;
                    }

                    long timeC;
                    timeC = Math.max(timeA, timeB);
                    // Move the cursor to 5 s before the latest motion or noise
                    if (timeC > 0) {
                        viewModel.currentTime = timeC - 5000;
                        viewModel.resetCursor();
                        viewModel.resetNoise();
                        viewModel.resetMotion();
                        // onEventSelected receives null here, whereas the event branch below
                        // passes the event it found.
                        viewModel.onEventSelected(null);
                    }

                    // Both flags are recomputed even when the cursor did not move because nothing
                    // earlier was found.
                    viewModel.hasPrevEvent.setValue(viewModel.findNextMotion() != null
                            || viewModel.findNextNoise() != null);
                    viewModel.hasNextEvent.setValue(viewModel.findPreviousMotion() != null
                            || viewModel.findPreviousNoise() != null);
                } else {
                    Event event = viewModel.findPreviousEvent(viewModel.currentTime);
                    // Move the cursor to 10 s before the found event
                    if (event != null) {
                        // For an event at 300000 ms, currentTime becomes 290000. The same event is
                        // then both passed to onEventSelected and published through currentEvent.
                        viewModel.currentTime = event.getEventTime() - 10_000;
                        viewModel.resetCursor();
                        viewModel.resetMotion();

                        viewModel.onEventSelected(event);
                        viewModel.currentEvent.setValue(event);
                    }
                    // Both lookups read the updated currentTime, so the flags reflect the position
                    // after the jump, or the unchanged position when no event was found.
                    viewModel.hasPrevEvent.setValue(viewModel.findNextEvent(viewModel.currentTime) != null);
                    viewModel.hasNextEvent.setValue(viewModel.findPreviousEvent(viewModel.currentTime) != null);
                }

                break;
            }
            default: {
                TimelineFragment timelineFragment = fragment;
                Intrinsics.checkNotNullParameter(timelineFragment, "this$0");

                CameraViewModel viewModel = timelineFragment.getViewModel();

                // Only the LiveData flag is set here; cursor, time and event state are left
                // untouched.
                viewModel.isMomentMode.setValue(Boolean.TRUE);

                break;
            }
        }
    }

    public TimelineClickListener(TimelineFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    public final int mode;
    public final TimelineFragment fragment;
}
