/*
 * Handles three live-view controls for the owning LiveViewFragment, chosen by the mode fixed at
 * construction. Mode 0 reports back to the fragment's listener. Mode 1 saves the view model's
 * current camera id into its preferences. Any other mode flips the record-loading state, sets the
 * video layout's ratio to 1.0 and hides the overlay.
 */
package app.cameraview;

import android.view.View;

import com.teltavio.lollipop.widget.VideoLayout;

import com.teltavio.lollipop.databinding.LiveViewBinding;

import kotlin.jvm.internal.Intrinsics;

public final class VideoControlClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                LiveViewFragment liveView = owner;
                LiveViewFragment.Companion companion = LiveViewFragment.Companion;
                Intrinsics.checkNotNullParameter(liveView, "this$0");

                // An unassigned listener throws the uninitialized-property exception instead of
                // ignoring the click.
                LiveViewFragment.SettingsListener listener = liveView.listener;
                if (listener != null) {
                    listener.onBackClicked();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }

                break;
            }
            case 1: {
                LiveViewFragment liveView = owner;
                LiveViewFragment.Companion companion = LiveViewFragment.Companion;
                Intrinsics.checkNotNullParameter(liveView, "this$0");
                CameraViewModel viewModel = liveView.getViewModel();

                viewModel.getPreferences().setCameraId(viewModel.cameraId);

                break;
            }
            default: {
                LiveViewFragment liveView = owner;
                LiveViewFragment.Companion companion = LiveViewFragment.Companion;
                Intrinsics.checkNotNullParameter(liveView, "this$0");

                // The argument is true only when isLoadingRecords currently holds false; a current
                // value of true or null yields false.
                liveView.getViewModel().isLoadingRecords.k(
                        Intrinsics.areEqual(liveView.getViewModel().isLoadingRecords.getValue(), Boolean.FALSE)
                );

                LiveViewBinding binding = liveView.binding;
                // binding must be set when this runs or checkNotNull throws; it is read and
                // checked again below before the overlay is hidden.
                Intrinsics.checkNotNull(binding);
                VideoLayout videoLayout = binding.videoLayout;
                // The ratio is set to 1.0 first, and only then is applyRatio called.
                videoLayout.ratio = 1.0f;
                videoLayout.applyRatio();

                binding = liveView.binding;
                Intrinsics.checkNotNull(binding);
                binding.overlay.setVisibility(View.GONE);

                break;
            }
        }
    }

    public VideoControlClickListener(LiveViewFragment owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    public final int mode;
    public final LiveViewFragment owner;
}
