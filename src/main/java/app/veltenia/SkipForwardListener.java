/*
 * Handles two sleep-video controls. Action 0 starts the screenshot-saving coroutine for the
 * fragment; any other number seeks the ExoPlayer forward 15 seconds, carrying any overshoot into
 * the next window. Both paths first send message 0 to the fragment's controls handler.
 */
package app.veltenia;

import android.view.View;

import kotlinx.coroutines.Dispatchers;
import app.util.MiscUtils;

import com.teltavio.lollipop.veltenia.SleepVideoFragment;

import kotlinx.coroutines.CoroutineDispatcher;

import com.google.android.exoplayer2.ExoPlayer;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScopeKt;


public final class SkipForwardListener implements View.OnClickListener {
    public final int actionId;
    public final SleepVideoFragment fragment;

    public SkipForwardListener(SleepVideoFragment sleepVideoFragment, int i) {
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
                CoroutineDispatcher ioDispatcher = Dispatchers.getIO();
                ScreenshotSaveCoroutineKt.launchScreenshot(fragment);
                return;
            default:
                SleepVideoFragment fragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                fragment2.controlsHandler.sendEmptyMessage(0);
                ExoPlayer player = fragment2.getPlayer();
                long target = player.getCurrentPosition() + 15000L;
                // getDuration is the current window's length; past it, the overshoot becomes the
                // offset in the next window: at 55000 ms of 60000, target 70000 seeks to 10000 ms
                // in the next one.
                if (target > player.getDuration()) {
                    // Past the end: continue into the next window by the overflow
                    if (player.hasNextWindow()) {
                        player.seekTo(player.getNextWindowIndex(), target - player.getDuration());
                    }
                    // On the last window the tap does nothing instead of clamping to the end.
                    return;
                }
                player.seekTo(target);
                return;
        }
    }
}
