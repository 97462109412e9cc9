/*
 * Receives the boolean outcome of a permission request for the video screen. A grant leaves the
 * screen unchanged. A denial shows a Snackbar with an action button on the hosting activity's
 * content view, provided the fragment still has an activity.
 */
package videosummary;

import androidx.fragment.app.FragmentActivity;

import com.teltavio.lollipop.videosummary.VideoSummaryVideoFragment;
import com.google.android.material.snackbar.Snackbar;

import common.ActivityActionListener;
import kotlin.jvm.internal.Intrinsics;
import com.teltavio.lollipop.R;

public final class VideoPermissionResultListener implements androidx.activity.result.ActivityResultCallback<Boolean> {
    /**
     * The fragment whose activity hosts the Snackbar.
     */
    public final VideoSummaryVideoFragment fragment;

    public VideoPermissionResultListener(VideoSummaryVideoFragment videoSummaryVideoFragment) {
        this.fragment = videoSummaryVideoFragment;
    }

    @Override
    public final void onActivityResult(Boolean granted) {
        VideoSummaryVideoFragment videoSummaryVideoFragment = this.fragment;
        // The result must be a non-null Boolean, or the unboxing fails.
        boolean booleanValue = granted.booleanValue();
        Intrinsics.checkNotNullParameter(videoSummaryVideoFragment, "this$0");
        // Only a denial shows anything.
        if (!booleanValue) {
            FragmentActivity activity = videoSummaryVideoFragment.getActivity();
            // When the fragment is detached there is no activity, and the denial is dropped
            // silently.
            if (activity != null) {
                // Anchored to android.R.id.content, the activity's root content view, with the
                // message taken from a string resource.
                Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), R.string.baby_list_refresh_listener_snackbar, 0);
                // The button label is read through the activity, and its click goes to an
                // ActivityActionListener built on the same activity with code 1.
                snackbar.setAction(activity.getString(R.string.baby_list_refresh_listener_text), new ActivityActionListener(activity, 1));
                snackbar.show();
            }
        }
    }
}
