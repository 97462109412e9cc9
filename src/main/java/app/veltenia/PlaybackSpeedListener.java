/*
 * Handles two sleep-video controls. Action 0 steps the playback speed to the next of the four
 * PLAYBACK_SPEEDS entries, applies it to the ExoPlayer and swaps the speed button's icon to match;
 * any other number cancels the view model's running data job and starts the next-state one. Both
 * paths first send message 0 to the fragment's controls handler.
 */
package app.veltenia;

import android.view.View;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Dispatchers;
import app.util.MiscUtils;

import com.teltavio.lollipop.veltenia.SleepVideoFragment;

import com.teltavio.lollipop.databinding.SleepVideoBinding;

import com.google.android.exoplayer2.ExoPlayer;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.ViewModelKt;
import com.teltavio.lollipop.R;

public final class PlaybackSpeedListener implements View.OnClickListener {
    public final int actionId;
    public final SleepVideoFragment fragment;

    public PlaybackSpeedListener(SleepVideoFragment sleepVideoFragment, int i) {
        this.actionId = i;
        this.fragment = sleepVideoFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        switch (this.actionId) {
            case 0:
                SleepVideoFragment videoFragment = this.fragment;
                Intrinsics.checkNotNullParameter(videoFragment, "this$0");
                videoFragment.controlsHandler.sendEmptyMessage(0);
                // Wraps after four steps, matching the four icons below: index 2 becomes 3, and 3
                // becomes 0.
                int index = (videoFragment.speedIndex + 1) % 4;
                Float[] speeds = SleepVideoFragment.PLAYBACK_SPEEDS;
                videoFragment.speedIndex = index;
                ExoPlayer player = videoFragment.getPlayer();
                float speedRate = speeds[videoFragment.speedIndex].floatValue();
                // Only the speed is replaced; the other playback parameters are carried over from
                // the current ones.
                player.setPlaybackParameters(player.getPlaybackParameters().withSpeed(speedRate));
                int speedIndex = videoFragment.speedIndex;
                // Index 0 to 3 maps to the 1x, 2x, 4x and 8x icons; any other index yields -1.
                int iconRes = speedIndex != 0 ? speedIndex != 1 ? speedIndex != 2 ? speedIndex != 3 ? -1 : R.drawable.video_playback_speed_8x : R.drawable.video_playback_speed_4x : R.drawable.video_playback_speed_2x : R.drawable.video_playback_speed_1x;
                if (iconRes != -1) {
                    SleepVideoBinding sleepVideoBinding = videoFragment.binding;
                    // Throws if the fragment's binding is gone, so this tap needs the view to
                    // still exist.
                    Intrinsics.checkNotNull(sleepVideoBinding);
                    sleepVideoBinding.playbackSpeedButton.setImageResource(iconRes);
                    return;
                }
                throw new IllegalArgumentException("missing playback speed icon");
            default:
                SleepVideoFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.controlsHandler.sendEmptyMessage(0);
                SleepVideoViewModel sleepVideoViewModel = fragment.getViewModel();
                Job dataJob = sleepVideoViewModel.dataJob;
                // Cancelling the old job before nextState() replaces it keeps a quick second tap
                // from leaving the earlier load running beside the new one.
                if (dataJob != null) {
                    dataJob.cancel(null);
                }
                sleepVideoViewModel.dataJob = sleepVideoViewModel.nextState();
                return;
        }
    }
}
