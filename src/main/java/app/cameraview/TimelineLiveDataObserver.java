/*
 * Pushes LiveData values into the timeline fragment's views, with the mode from construction
 * choosing the target. Mode 0 sets the timeline's date string, mode 1 sets the next-event button's
 * opacity from a Boolean, and any other mode sets the timeline's time string. Each text update is
 * followed by invalidate so the timeline view redraws with the new value.
 */
package app.cameraview;

import android.widget.ImageView;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.cameraview.TimelineFragment;
import com.teltavio.lollipop.cameraview.timeline.TimelineRecyclerView;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

public final class TimelineLiveDataObserver implements Observer {
    @Override
    public final void onChanged(Object arg) {
        switch (mode) {
            case 0: {
                TimelineFragment timelineFragment = fragment;
                String it = (String) arg;
                Intrinsics.checkNotNullParameter(timelineFragment, "this$0");
                TimelineRecyclerView recyclerViewTimeline = (TimelineRecyclerView) timelineFragment.getCachedView(R.id.recycler_view_timeline);
                // A null emitted value fails this check with an exception instead of reaching the
                // view, so the observed LiveData must not emit null while this observer is
                // attached.
                Intrinsics.checkNotNullExpressionValue(it, "it");
                recyclerViewTimeline.setDate(it);
                recyclerViewTimeline.invalidate();

                break;
            }
            case 1: {
                TimelineFragment timelineFragment = fragment;
                Boolean it = (Boolean) arg;
                Intrinsics.checkNotNullParameter(timelineFragment, "this$0");
                ImageView buttonNextEvent = (ImageView) timelineFragment.getCachedView(R.id.button_next_event);
                Intrinsics.checkNotNullExpressionValue(it, "it");
                // True shows the button fully opaque; false dims it to 0.38 alpha but leaves it in
                // place.
                buttonNextEvent.setAlpha(it ? 1.0f : 0.38f);

                break;
            }
            default: {
                TimelineFragment timelineFragment = fragment;
                String it = (String) arg;
                Intrinsics.checkNotNullParameter(timelineFragment, "this$0");
                TimelineRecyclerView recyclerViewTimeline = (TimelineRecyclerView) timelineFragment.getCachedView(R.id.recycler_view_timeline);
                Intrinsics.checkNotNullExpressionValue(it, "it");
                recyclerViewTimeline.setTime(it);
                recyclerViewTimeline.invalidate();

                break;
            }
        }
    }

    public TimelineLiveDataObserver(TimelineFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    public final TimelineFragment fragment;
    public final int mode;
}
