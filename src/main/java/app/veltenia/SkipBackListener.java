/*
 * Handles three sleep-video controls. Action 0 asks ParseClient to clip a recorded video starting
 * 15 seconds before the view model's position, reporting through SleepVideoCallback, or shows a
 * short toast when that position is outside a record. Action 1 presses back on the host activity.
 * Any other number seeks the ExoPlayer back 15 seconds, crossing into the previous window when
 * needed.
 */
package app.veltenia;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import app.api.ParseClient;

import com.teltavio.lollipop.veltenia.SleepVideoFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlayer;

import kotlin.jvm.internal.Intrinsics;
import com.teltavio.lollipop.R;

public final class SkipBackListener implements View.OnClickListener {
    public final int actionId;
    public final SleepVideoFragment fragment;

    public SkipBackListener(SleepVideoFragment sleepVideoFragment, int i) {
        this.actionId = i;
        this.fragment = sleepVideoFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        switch (this.actionId) {
            case 0:
                SleepVideoFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.controlsHandler.sendEmptyMessage(0);
                Object position = fragment.getViewModel().getPosition().getValue();
                Intrinsics.checkNotNull(position);
                long longValue = ((Number) position).longValue();
                if (!fragment.getViewModel().isInRecord(longValue)) {
                    Context context = fragment.getContext();
                    if (context != null) {
                        // Toast length 0 is LENGTH_SHORT; a detached fragment has no context, so
                        // no toast is shown.
                        Toast.makeText(context, R.string.skip_back_listener_toast, 0).show();
                        return;
                    }
                    return;
                }
                // Position is in milliseconds, the clip start in whole seconds: 125400 ms gives
                // 125400 / 1000 - 15 = 110. Under 15 s the start goes negative, as 8000 ms gives
                // -7.
                ParseClient.getInstance(fragment.requireContext()).clipCvrVideo(fragment.getCameraId(), (longValue / ((long) 1000)) - ((long) 15), new SleepVideoCallback(fragment));
                return;
            case 1:
                Fragment hostFragment = this.fragment;
                Intrinsics.checkNotNullParameter(hostFragment, "this$0");
                ComponentActivity activity = hostFragment.getActivity();
                // getActivity is null once the fragment is detached, so back is pressed only while
                // attached.
                if (activity != null) {
                    activity.onBackPressed();
                    return;
                }
                return;
            default:
                SleepVideoFragment fragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                fragment2.controlsHandler.sendEmptyMessage(0);
                ExoPlayer player = fragment2.getPlayer();
                long target = player.getCurrentPosition() - 15000L;
                if (target < 0L) {
                    // Before the start: continue from the end of the previous window
                    if (player.hasPreviousWindow()) {
                        Timeline.Period period = new Timeline.Period();
                        player.getCurrentTimeline().getPeriod(player.getPreviousWindowIndex(), period);
                        // target is negative here, so the seek lands that far before the previous
                        // window's end: at 6000 ms, target is -9000, and a 60000 ms previous
                        // period gives 51000 ms.
                        long previousPosition = C.usToMs(period.durationUs) + target;
                        player.seekTo(player.getPreviousWindowIndex(), previousPosition);
                    }
                    // At the start with no previous window the tap does nothing, rather than
                    // seeking to 0.
                    return;
                }
                player.seekTo(target);
                return;
        }
    }
}
