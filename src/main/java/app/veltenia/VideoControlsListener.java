/*
 * Handles three sleep-video controls. Action 0 toggles mute, action 1 opens a small popup below
 * the tapped view, and any other number cancels the view model's data job and starts the
 * previous-state one. Every path first sends message 0 to the fragment's controls handler.
 */
package app.veltenia;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Dispatchers;
import app.util.MiscUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.teltavio.lollipop.veltenia.SleepVideoFragment;

import com.teltavio.lollipop.databinding.SleepVideoBinding;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.ViewModelKt;
import com.teltavio.lollipop.R;

public final class VideoControlsListener implements View.OnClickListener {
    public final int actionId;
    public final SleepVideoFragment fragment;

    public VideoControlsListener(SleepVideoFragment sleepVideoFragment, int i) {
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
                // isSeeking serves as the mute flag here: true sets volume 0 and the mute icon,
                // false restores volume 1 and the unmute icon.
                fragment.isSeeking = !fragment.isSeeking;
                fragment.getPlayer().setVolume(fragment.isSeeking ? 0.0f : 1.0f);
                int i = fragment.isSeeking ? R.drawable.icon_video_mute : R.drawable.icon_video_unmute;
                SleepVideoBinding sleepVideoBinding = fragment.binding;
                Intrinsics.checkNotNull(sleepVideoBinding);
                sleepVideoBinding.volumeButton.setImageResource(i);
                return;
            case 1:
                SleepVideoFragment fragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                // The popup's layout is inflated from the tapped view's context and anchored to
                // that view, so the view must be non-null.
                Intrinsics.checkNotNullExpressionValue(view, "it");
                fragment2.controlsHandler.sendEmptyMessage(0);
                PopupWindow popupWindow = new PopupWindow();
                // Inflated with no parent, so the root's layout attributes are ignored and the
                // popup's own sizes below apply instead.
                View contentView = LayoutInflater.from(view.getContext()).inflate(R.layout.video_controls_listener, null);
                // Taps on the popup content go to MultiClickListener with the popup and kind 1.
                contentView.setOnClickListener(new MultiClickListener(popupWindow, 1));
                popupWindow.setContentView(contentView);
                // -2 is WRAP_CONTENT, so the popup sizes itself to the inflated content.
                popupWindow.setWidth(-2);
                popupWindow.setHeight(-2);
                // Being focusable, the popup takes input focus from the window beneath while
                // shown.
                popupWindow.setFocusable(true);
                popupWindow.showAsDropDown(view);
                return;
            default:
                SleepVideoFragment fragment3 = this.fragment;
                Intrinsics.checkNotNullParameter(fragment3, "this$0");
                fragment3.controlsHandler.sendEmptyMessage(0);
                SleepVideoViewModel sleepVideoViewModel = fragment3.getViewModel();
                Job dataJob = sleepVideoViewModel.dataJob;
                // Same cancel-then-replace order as the next-state action, here starting
                // previousState().
                if (dataJob != null) {
                    dataJob.cancel(null);
                }
                sleepVideoViewModel.dataJob = sleepVideoViewModel.previousState();
                return;
        }
    }
}
