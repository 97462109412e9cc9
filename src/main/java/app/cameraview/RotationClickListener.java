/*
 * Click handler for live view controls: the action picks between a one-off notice dialog and
 * cycling the playback speed. The speed branch keeps its position in the fragment's mode field, so
 * the index survives between clicks.
 */
package app.cameraview;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.ContextCompat;
import com.teltavio.lollipop.databinding.LiveViewBinding;
import com.google.android.exoplayer2.PlaybackParameters;
import camera.session.PlaylistPlayer;
import com.teltavio.lollipop.R;
import kotlin.jvm.internal.Intrinsics;

/**
 * Action 0 shows an audio notice. Any other value steps the playback speed and updates the
 * speed icon.
 */
public final class RotationClickListener implements View.OnClickListener {
    public final int action;
    public final LiveViewFragment fragment;

    public RotationClickListener(LiveViewFragment liveViewFragment, int action) {
        this.action = action;
        this.fragment = liveViewFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                LiveViewFragment liveViewFragment = this.fragment;
                Intrinsics.checkNotNullParameter(liveViewFragment, "this$0");
                // Comparing against Boolean.TRUE treats a null LiveData value as off, so no dialog
                // appears before the value is set.
                if (Intrinsics.areEqual(liveViewFragment.getViewModel().isAudioOn.getValue(), Boolean.TRUE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(liveViewFragment.requireContext(), R.style.AppTheme_Dialog);
                    builder.setMessage(R.string.no_audio_playback);
                    builder.create().show();
                    return;
                }
                return;
            default:
                LiveViewFragment liveViewFragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(liveViewFragment2, "this$0");
                // mode is advanced and then wrapped into 0..3, for example 3 becomes 4 and then 0,
                // so the speeds repeat in order; the speed table needs at least four entries for
                // every index to be valid.
                liveViewFragment2.mode++;
                float[] speeds = LiveViewFragment.Companion.getPLAYBACK_SPEEDS();
                liveViewFragment2.mode %= 4;
                PlaylistPlayer exoSession = liveViewFragment2.getExoSession();
                float f = speeds[liveViewFragment2.mode];
                // The second argument 1.0f keeps the pitch unchanged, so only the speed changes.
                exoSession.getPlayer().setPlaybackParameters(new PlaybackParameters(f, 1.0f));
                float selectedSpeed = speeds[liveViewFragment2.mode];
                // The icon is chosen by exact float match: 8 gives ic_playspeed_4, 4 gives
                // ic_playspeed_3, 2 gives ic_playspeed_2, and any other speed falls back to
                // ic_playspeed_1.
                int i = selectedSpeed == 8.0f ? R.drawable.ic_playspeed_4 : selectedSpeed == 4.0f ? R.drawable.ic_playspeed_3 : selectedSpeed == 2.0f ? R.drawable.ic_playspeed_2 : R.drawable.ic_playspeed_1;
                LiveViewBinding binding = liveViewFragment2.binding;
                Intrinsics.checkNotNull(binding);
                binding.speedButton.setImageDrawable(ContextCompat.getDrawable(liveViewFragment2.requireContext(), i));
                return;
        }
    }
}
