/*
 * Posted to reveal live view controls; it reads the fragment's binding when it runs, so it throws
 * NullPointerException if the view is already gone.
 */
package app.cameraview;

import com.teltavio.lollipop.databinding.LiveViewBinding;
import kotlin.jvm.internal.Intrinsics;

/**
 * Action 0 shows the live status text. Any other value ends loading: it hides the spinner and
 * shows the play/pause button.
 */
public final class ShowPlaybackRunnable implements Runnable {
    public final int action;
    public final LiveViewFragment fragment;

    public ShowPlaybackRunnable(LiveViewFragment liveViewFragment, int action) {
        this.action = action;
        this.fragment = liveViewFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                LiveViewFragment liveViewFragment = this.fragment;
                Intrinsics.checkNotNullParameter(liveViewFragment, "this$0");
                LiveViewBinding binding = liveViewFragment.binding;
                Intrinsics.checkNotNull(binding);
                // Sets View.VISIBLE (0), reversing HidePlaybackRunnable's action 0.
                binding.liveStatusText.setVisibility(0);
                return;
            default:
                LiveViewFragment liveViewFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(liveViewFragment2, "this$0");
                LiveViewBinding binding2 = liveViewFragment2.binding;
                Intrinsics.checkNotNull(binding2);
                // 8 is View.GONE for the spinner.
                binding2.progressBar.setVisibility(8);
                // The icon is set while the button is still hidden, so the button never appears
                // with the old icon; true is the value this start path passes, while the stop
                // paths in StreamStateRunnable pass false.
                liveViewFragment2.updatePlayPauseIcon(true);
                LiveViewBinding binding3 = liveViewFragment2.binding;
                Intrinsics.checkNotNull(binding3);
                binding3.playPauseButton.setVisibility(0);
                return;
        }
    }
}
