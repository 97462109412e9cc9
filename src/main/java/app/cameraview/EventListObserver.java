/*
 * Reacts to each change in an observed list by asking the camera view model to rebuild its
 * composed items. The new list value is only cast and is never read. The view model is captured at
 * construction and shared with whoever registered this observer.
 */
package app.cameraview;

import com.teltavio.lollipop.cameraview.TimelineFragment;

import java.util.List;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

public final class EventListObserver implements Observer {
    @Override
    public final void onChanged(Object arg) {
        // Both branches perform the same steps, so the mode value does not change the outcome
        // here.
        switch (mode) {
            case 0: {
                CameraViewModel model = viewModel;
                // The cast throws ClassCastException if the observed value is not a List, while a
                // null value passes the cast unchanged.
                List<?> list = (List<?>) arg;
                Intrinsics.checkNotNullParameter(model, "$this_apply");
                model.composeItems();
                break;
            }
            default: {
                CameraViewModel model = viewModel;
                List<?> list = (List<?>) arg;
                Intrinsics.checkNotNullParameter(model, "$this_apply");
                model.composeItems();
                break;
            }
        }
    }

    public EventListObserver(CameraViewModel viewModel, int mode) {
        this.viewModel = viewModel;
        this.mode = mode;
    }

    public final CameraViewModel viewModel;
    public final int mode;
}
