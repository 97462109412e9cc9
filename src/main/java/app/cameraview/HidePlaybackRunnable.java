/*
 * Posted to run against the live view's controls; it reads the fragment's binding only when it
 * runs, so it must run while the fragment's view exists.
 */
package app.cameraview;

import com.teltavio.lollipop.databinding.LiveViewBinding;
import kotlin.jvm.internal.Intrinsics;

/**
 * Counterpart of ShowPlaybackRunnable. Action 0 hides the live status text, and any other
 * value shows the spinner and hides the play/pause button.
 */
public final class HidePlaybackRunnable implements Runnable {
    /**
     * 0 or any other value; picks the branch in run.
     */
    public final int action;
    public final LiveViewFragment fragment;

    public HidePlaybackRunnable(LiveViewFragment liveViewFragment, int action) {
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
                // checkNotNull throws NullPointerException if the binding has been cleared, for
                // example when this runs after the view is destroyed.
                Intrinsics.checkNotNull(binding);
                // 8 is View.GONE, so the text also gives up its layout space.
                binding.liveStatusText.setVisibility(8);
                return;
            default:
                LiveViewFragment liveViewFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(liveViewFragment2, "this$0");
                LiveViewBinding binding2 = liveViewFragment2.binding;
                Intrinsics.checkNotNull(binding2);
                // 0 is View.VISIBLE; the spinner takes the place of the hidden play/pause button,
                // the loading layout that ShowPlaybackRunnable's default branch reverses.
                binding2.progressBar.setVisibility(0);
                LiveViewBinding binding3 = liveViewFragment2.binding;
                Intrinsics.checkNotNull(binding3);
                binding3.playPauseButton.setVisibility(8);
                return;
        }
    }
}
