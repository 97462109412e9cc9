/*
 * Decides whether the live view shows its error panel. Every error path does the same four steps:
 * hide the spinner, hide the player, show the error layout and set one string. Action 0 always
 * takes that path with a fixed string. The other branch checks conditions in order and stops at
 * the first that fails; only when all of them pass does it hide the error and post
 * StreamStateRunnable with action 1 to refresh the controls.
 */
package app.cameraview;

import android.app.Activity;

import app.api.ApiResponse;
import app.repository.CameraStatusHub;
import messaging.CameraStatus;

import com.teltavio.lollipop.databinding.LiveViewBinding;
import com.teltavio.lollipop.media.StreamingService;
import com.teltavio.lollipop.provider.LollipopContent;
import kotlin.jvm.internal.Intrinsics;
import com.teltavio.lollipop.R;

/**
 * Action 0 swaps the player for a fixed error message. Any other value re-checks the live
 * stream and either shows the first matching error or clears the error.
 */
public final class StreamStatusRunnable implements Runnable {
    public final int action;
    public final LiveViewFragment fragment;

    public StreamStatusRunnable(LiveViewFragment liveViewFragment, int action) {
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
                LiveViewBinding binding2 = liveViewFragment.binding;
                Intrinsics.checkNotNull(binding2);
                binding2.playerView.setVisibility(8);
                LiveViewBinding binding3 = liveViewFragment.binding;
                Intrinsics.checkNotNull(binding3);
                binding3.errorLayout.setVisibility(0);
                LiveViewBinding binding4 = liveViewFragment.binding;
                Intrinsics.checkNotNull(binding4);
                // getString needs the fragment to be attached and throws IllegalStateException
                // otherwise.
                binding4.errorText.setText(liveViewFragment.getString(R.string.stream_status_runnable_text_3));
                return;
            default:
                LiveViewFragment liveViewFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(liveViewFragment2, "this$0");
                // Nothing happens unless the timeline label equals Live, so at any other timeline
                // position the error panel is left as it is.
                if (Intrinsics.areEqual(liveViewFragment2.getViewModel().timelineLabel.getValue(), "Live")) {
                    // streamBlocked holds the isLive value; only Boolean.TRUE selects
                    // stream_status_runnable_text_2, and null counts as false.
                    Object streamBlocked = liveViewFragment2.getViewModel().isLive.getValue();
                    Boolean bool = Boolean.TRUE;
                    if (Intrinsics.areEqual(streamBlocked, bool)) {
                        LiveViewBinding binding5 = liveViewFragment2.binding;
                        Intrinsics.checkNotNull(binding5);
                        binding5.progressBar.setVisibility(8);
                        LiveViewBinding binding6 = liveViewFragment2.binding;
                        Intrinsics.checkNotNull(binding6);
                        binding6.playerView.setVisibility(8);
                        LiveViewBinding binding7 = liveViewFragment2.binding;
                        Intrinsics.checkNotNull(binding7);
                        binding7.errorLayout.setVisibility(0);
                        LiveViewBinding binding8 = liveViewFragment2.binding;
                        Intrinsics.checkNotNull(binding8);
                        binding8.errorText.setText(liveViewFragment2.getString(R.string.stream_status_runnable_text_2));
                    } else {
                        // With audio on and a service that reports the camera as not recording,
                        // text_4 is shown and the method returns; if the service is null this
                        // check is skipped and the camera status check below still runs.
                        if (Intrinsics.areEqual(liveViewFragment2.getViewModel().isAudioOn.getValue(), bool)) {
                            StreamingService streamingService = liveViewFragment2.streamingService;
                            if (streamingService != null && !streamingService.isCameraRecording(liveViewFragment2.getViewModel().cameraId)) {
                                LiveViewBinding binding5 = liveViewFragment2.binding;
                                Intrinsics.checkNotNull(binding5);
                                binding5.progressBar.setVisibility(8);
                                LiveViewBinding binding6 = liveViewFragment2.binding;
                                Intrinsics.checkNotNull(binding6);
                                binding6.playerView.setVisibility(8);
                                LiveViewBinding binding7 = liveViewFragment2.binding;
                                Intrinsics.checkNotNull(binding7);
                                binding7.errorLayout.setVisibility(0);
                                LiveViewBinding binding8 = liveViewFragment2.binding;
                                Intrinsics.checkNotNull(binding8);
                                binding8.errorText.setText(liveViewFragment2.getString(R.string.stream_status_runnable_text_4));
                                return;
                            }
                        }
                        LollipopContent.BabyCamera camera = liveViewFragment2.getViewModel().selectedCamera.getValue();
                        // A camera that has not loaded yet (null), or whose status is not known
                        // yet, counts as online; a status that is not valid means offline.
                        ApiResponse<CameraStatus> cameraState = camera != null ? CameraStatusHub.getInstance(liveViewFragment2.requireContext()).getCameraState(camera.mUid) : null;
                        if (camera != null && cameraState != null && cameraState.body != null && !cameraState.body.mValid) {
                            LiveViewBinding binding5 = liveViewFragment2.binding;
                            Intrinsics.checkNotNull(binding5);
                            binding5.progressBar.setVisibility(8);
                            LiveViewBinding binding6 = liveViewFragment2.binding;
                            Intrinsics.checkNotNull(binding6);
                            binding6.playerView.setVisibility(8);
                            LiveViewBinding binding7 = liveViewFragment2.binding;
                            Intrinsics.checkNotNull(binding7);
                            binding7.errorLayout.setVisibility(0);
                            LiveViewBinding binding8 = liveViewFragment2.binding;
                            Intrinsics.checkNotNull(binding8);
                            // Falling through to the else branch needs every earlier check to
                            // pass, including a status that is not marked invalid.
                            binding8.errorText.setText(liveViewFragment2.getString(R.string.stream_status_runnable_text));
                        } else {
                            LiveViewBinding binding5 = liveViewFragment2.binding;
                            Intrinsics.checkNotNull(binding5);
                            // Only the error panel is hidden here; the spinner and button are left
                            // for StreamStateRunnable to set.
                            binding5.errorLayout.setVisibility(8);
                            Activity activity = liveViewFragment2.getActivity();
                            // getActivity is null once the fragment is detached, and the refresh
                            // is then skipped; runOnUiThread runs the runnable at once on the UI
                            // thread, or posts it from any other thread.
                            if (activity != null) {
                                activity.runOnUiThread(new StreamStateRunnable(liveViewFragment2, 1));
                            }
                        }
                    }
                }
                return;
        }
    }
}
