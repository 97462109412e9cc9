package app.cameraview;

import com.teltavio.lollipop.databinding.LiveViewBinding;
import kotlin.jvm.internal.Intrinsics;

/**
 * Counterpart of ShowPlaybackRunnable. $r8$classId 0 hides the live status text, and any other
 * value shows the spinner and hides the play/pause button.
 */
public final class HidePlaybackRunnable implements Runnable {
    public final int $r8$classId;
    public final LiveViewFragment f$0;

    public HidePlaybackRunnable(LiveViewFragment liveViewFragment, int i) {
        this.$r8$classId = i;
        this.f$0 = liveViewFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                LiveViewFragment liveViewFragment = this.f$0;
                LiveViewFragment.Companion companion = LiveViewFragment.Companion;
                Intrinsics.checkNotNullParameter(liveViewFragment, "this$0");
                LiveViewBinding binding = liveViewFragment.binding;
                // Throws if binding is already null when this runnable finally executes.
                Intrinsics.checkNotNull(binding);
                binding.liveStatusText.setVisibility(8);
                return;
            default:
                LiveViewFragment liveViewFragment2 = this.f$0;
                LiveViewFragment.Companion companion2 = LiveViewFragment.Companion;
                Intrinsics.checkNotNullParameter(liveViewFragment2, "this$0");
                LiveViewBinding binding2 = liveViewFragment2.binding;
                Intrinsics.checkNotNull(binding2);
                binding2.progressBar.setVisibility(0);
                LiveViewBinding binding3 = liveViewFragment2.binding;
                Intrinsics.checkNotNull(binding3);
                binding3.playPauseButton.setVisibility(8);
                return;
        }
    }
}
