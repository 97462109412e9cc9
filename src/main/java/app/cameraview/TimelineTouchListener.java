/*
 * Keeps the camera view model's isPreviewing flag true while a finger is down or moving on the
 * timeline, and sets it false once the finger lifts.
 */
package app.cameraview;

import android.view.MotionEvent;
import android.view.View;

import com.teltavio.lollipop.cameraview.TimelineFragment;

import kotlin.jvm.internal.Intrinsics;

public final class TimelineTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        TimelineFragment timelineFragment = fragment;
        Intrinsics.checkNotNullParameter(timelineFragment, "this$0");

        // Any action other than down, up and move leaves the flag as it was.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                timelineFragment.getViewModel().isPreviewing = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                timelineFragment.getViewModel().isPreviewing = false;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                timelineFragment.getViewModel().isPreviewing = true;

                break;
        }

        // Returning false leaves the touch unconsumed, so the timeline view still receives and
        // handles the gesture itself.
        return false;
    }

    public TimelineTouchListener(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    public final TimelineFragment fragment;
}
