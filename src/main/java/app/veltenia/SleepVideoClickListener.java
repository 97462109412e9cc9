/*
 * Handles three player-screen buttons of a sleep video fragment, chosen by caseIndex: 0 opens the
 * filter dialog, 1 toggles playback, and any other value flips the screen orientation. Every case
 * first sends message 0 to the fragment's controlsHandler and only then acts.
 */
package app.veltenia;

import android.view.View;
import androidx.fragment.app.FragmentActivity;

import com.teltavio.lollipop.veltenia.SleepVideoFragment;
import com.google.android.exoplayer2.ExoPlayer;
import androidx.navigation.fragment.NavHostFragment;
import com.teltavio.lollipop.R;

public final class SleepVideoClickListener implements View.OnClickListener {

    public final SleepVideoFragment fragment;
    public final int caseIndex;

    public SleepVideoClickListener(SleepVideoFragment fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.caseIndex) {
            case 0: {
                SleepVideoFragment fragment = this.fragment;
                fragment.controlsHandler.sendEmptyMessage(0);
                // The filter dialog is opened through the navigation graph, and the filter
                // checkbox listeners then act on it.
                NavHostFragment.findNavController(fragment).navigate(R.id.action_sleepVideoFragment_to_dialog_filter, null, null);
                break;
            }
            case 1: {
                SleepVideoFragment fragment = this.fragment;
                fragment.controlsHandler.sendEmptyMessage(0);
                ExoPlayer player = fragment.getPlayer();
                // isPlaying is false while buffering or paused, so in both states the click sets
                // playWhenReady to true.
                if (player.isPlaying()) {
                    player.setPlayWhenReady(false);
                } else {
                    player.setPlayWhenReady(true);
                }
                break;
            }
            default: {
                SleepVideoFragment fragment = this.fragment;
                fragment.controlsHandler.sendEmptyMessage(0);
                FragmentActivity activity = fragment.getActivity();
                // Nothing happens when the fragment is no longer attached to an activity.
                if (activity != null) {
                    // switch between portrait and landscape
                    if (activity.getResources().getConfiguration().orientation == 1) {
                        // Configuration orientation 1 is portrait, and ActivityInfo values 11 and
                        // 12 request user landscape and user portrait.
                        activity.setRequestedOrientation(11);
                    } else {
                        activity.setRequestedOrientation(12);
                    }
                }
            }
        }
    }
}
