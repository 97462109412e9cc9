/*
 * Brings the live view's spinner, play/pause button and status label in line with playback. Action
 * 0 forces the stopped layout and then tells the fragment playback stopped. The other branch asks
 * streamingService for the session status of the view model's camera, maps each known status to a
 * control layout, and then sets the label. StreamStatusRunnable posts that branch after it clears
 * its error view.
 */
package app.cameraview;

import android.widget.TextView;

import com.teltavio.lollipop.databinding.LiveViewBinding;
import com.teltavio.lollipop.media.StreamingService;
import kotlin.jvm.internal.Intrinsics;

/**
 * Action 0 puts the view in the stopped state. Any other value syncs the controls and label
 * with the stream state that streamingService reports.
 */
public final class StreamStateRunnable implements Runnable {
    public final int action;
    public final LiveViewFragment fragment;

    public StreamStateRunnable(LiveViewFragment liveViewFragment, int action) {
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
                binding.progressBar.setVisibility(8);
                // false is the same value the state 3 and 4 paths below pass, set before the
                // button is made visible.
                liveViewFragment.updatePlayPauseIcon(false);
                LiveViewBinding binding2 = liveViewFragment.binding;
                Intrinsics.checkNotNull(binding2);
                binding2.playPauseButton.setVisibility(0);
                // Called only after the controls are in their stopped layout.
                liveViewFragment.onPlaybackStopped();
                return;
            default:
                LiveViewFragment liveViewFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(liveViewFragment2, "this$0");
                StreamingService streamingService = liveViewFragment2.streamingService;
                // Without a service nothing changes, not even the label.
                if (streamingService != null) {
                    // Stays null when neither check below matches, so the label is then cleared.
                    String str = null;
                    // getSessionStatus returns an Integer; null or any value outside 0 to 4 leaves
                    // the spinner and button as they are and goes straight to the label.
                    Integer streamState = streamingService.getSessionStatus(liveViewFragment2.getViewModel().cameraId);
                    // States 0 and 1 share the loading layout: spinner shown, button hidden.
                    if (streamState != null && streamState.intValue() == 0) {
                        LiveViewBinding binding3 = liveViewFragment2.binding;
                        Intrinsics.checkNotNull(binding3);
                        binding3.progressBar.setVisibility(0);
                        LiveViewBinding binding4 = liveViewFragment2.binding;
                        Intrinsics.checkNotNull(binding4);
                        binding4.playPauseButton.setVisibility(8);
                    } else if (streamState != null && streamState.intValue() == 1) {
                        LiveViewBinding binding3 = liveViewFragment2.binding;
                        Intrinsics.checkNotNull(binding3);
                        binding3.progressBar.setVisibility(0);
                        LiveViewBinding binding4 = liveViewFragment2.binding;
                        Intrinsics.checkNotNull(binding4);
                        binding4.playPauseButton.setVisibility(8);
                    } else if (streamState != null && streamState.intValue() == 2) {
                        // State 2 notifies the fragment first, then hides both the spinner and the
                        // button, so a playing stream shows neither.
                        liveViewFragment2.onPlaybackStarted();
                        LiveViewBinding binding3 = liveViewFragment2.binding;
                        Intrinsics.checkNotNull(binding3);
                        binding3.progressBar.setVisibility(8);
                        LiveViewBinding binding4 = liveViewFragment2.binding;
                        Intrinsics.checkNotNull(binding4);
                        binding4.playPauseButton.setVisibility(8);
                    } else if (streamState != null && streamState.intValue() == 3) {
                        // States 3 and 4 share the stopped layout: fragment notified, spinner
                        // hidden, icon reset with false, button shown.
                        liveViewFragment2.onPlaybackStopped();
                        LiveViewBinding binding3 = liveViewFragment2.binding;
                        Intrinsics.checkNotNull(binding3);
                        binding3.progressBar.setVisibility(8);
                        liveViewFragment2.updatePlayPauseIcon(false);
                        LiveViewBinding binding4 = liveViewFragment2.binding;
                        Intrinsics.checkNotNull(binding4);
                        binding4.playPauseButton.setVisibility(0);
                    } else if (streamState != null && streamState.intValue() == 4) {
                        liveViewFragment2.onPlaybackStopped();
                        LiveViewBinding binding3 = liveViewFragment2.binding;
                        Intrinsics.checkNotNull(binding3);
                        binding3.progressBar.setVisibility(8);
                        liveViewFragment2.updatePlayPauseIcon(false);
                        LiveViewBinding binding4 = liveViewFragment2.binding;
                        Intrinsics.checkNotNull(binding4);
                        binding4.playPauseButton.setVisibility(0);
                    }
                    LiveViewBinding binding5 = liveViewFragment2.binding;
                    Intrinsics.checkNotNull(binding5);
                    TextView textView = binding5.liveStatusText;
                    // Recording takes priority over an RTMP stream; when neither is true str stays
                    // null and setText(null) empties the label.
                    if (streamingService.isCameraRecording(liveViewFragment2.getViewModel().cameraId)) {
                        str = "Live";
                    } else if (streamingService.isRtmpStream(liveViewFragment2.getViewModel().cameraId)) {
                        str = "Live via Cloud";
                    }
                    textView.setText(str);
                }
                return;
        }
    }
}
