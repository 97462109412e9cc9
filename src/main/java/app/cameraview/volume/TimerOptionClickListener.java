/*
 * Handles a choice in the timer dialog for one camera. Index 5 opens a separate countdown dialog,
 * seeded with the camera id and the current countdown value. Any other index turns that preset
 * into a single-entry payload. The payload is sent through MessagingManager for the camera id and
 * reported as a control event through PlaybackEventReporter. Both paths end by dismissing the
 * timer dialog.
 */
package app.cameraview.volume;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import messaging.MessagingManager;
import telemetry.PlaybackEventReporter;

public final class TimerOptionClickListener implements DialogInterface.OnClickListener {
    public final SleepTimerDialogFragment fragment;
    public final String cameraId;
    /**
     * Current countdown value; only the custom-dialog path uses it, as a bundle argument.
     */
    public final int countdownTimer;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SleepTimerDialogFragment fragment = this.fragment;
        String cameraId = this.cameraId;
        int countdownTimer = this.countdownTimer;
        Integer[] choices = SleepTimerDialogFragment.Companion.getMINUTE_CHOICES();
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(cameraId, "$cameraId");
        // Index 5 never reaches the choices array; every other index must be a valid position in
        // it.
        if (i == 5) {
            FragmentManager fragmentManager = fragment.getFragmentManager();
            // A null manager (fragment detached) shows nothing, and the tag check keeps a repeated
            // tap from stacking a second custom dialog.
            if (fragmentManager != null && fragmentManager.findFragmentByTag("MusicCustomTimerDialog") == null) {
                CountdownTimerDialogFragment countdownTimerDialogFragment = new CountdownTimerDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("arg_camera_id", cameraId);
                bundle.putInt("arg_countdown_timer", countdownTimer);
                countdownTimerDialogFragment.setArguments(bundle);
                countdownTimerDialogFragment.show(fragmentManager, "MusicCustomTimerDialog");
            }
        } else {
            final HashMap map = new HashMap<>();
            // The multiplication happens before the division, in long arithmetic: a choice of 2
            // gives 2 × 3600000 / 1000 = 7200.
            map.put("countdownTimer", choices[i].intValue() * 3600000L / 1000L);
            Context context2 = fragment.getContext();
            // Without a context nothing is sent or reported, but the dialog is still dismissed
            // below.
            if (context2 != null) {
                MessagingManager messagingManager = MessagingManager.getInstance(context2);
                messagingManager.sendControlMusic(cameraId, map);
                PlaybackEventReporter reporter = PlaybackEventReporter.Companion.getInstance(context2);
                reporter.reportControlMusic(cameraId, "control", map);
            }
        }
        // Runs after either branch, so the timer dialog closes even when the custom dialog was
        // shown or nothing could be sent.
        fragment.dismiss();
    }

    public TimerOptionClickListener(SleepTimerDialogFragment sleepTimerDialogFragment, String str, int i) {
        this.fragment = sleepTimerDialogFragment;
        this.cameraId = str;
        this.countdownTimer = i;
    }
}
