/*
 * Performs one of two UI actions on the activity, selected by the mode passed in. Mode 0 hides the
 * loading progress bar and shows the control panel. Any other mode hides the system UI.
 */
package app.seltavio.listeners;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.seltavio.SeltaVioActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SeltaVioUiRunnable implements Runnable {
    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                SeltaVioActivity guestActivity = activity;
                Intrinsics.checkNotNullParameter(guestActivity, "this$0");
                ProgressBar progressBar = (ProgressBar) guestActivity.findViewCached(R.id.progress_bar);
                progressBar.setVisibility(View.GONE);
                FrameLayout controlPanel = (FrameLayout) guestActivity.findViewCached(R.id.control_panel);
                controlPanel.setVisibility(View.VISIBLE);

                break;
            }
            default: {
                SeltaVioActivity guestActivity = activity;
                Intrinsics.checkNotNullParameter(guestActivity, "this$0");

                guestActivity.hideSystemUi();

                break;
            }
        }
    }

    /**
     * Parameters come in the order (owner, mode); SystemUiVisibilityListener creates mode 1
     * instances to hide the system UI again after a delay.
     */
    public SeltaVioUiRunnable(SeltaVioActivity owner, int mode) {
        this.mode = mode;
        this.activity = owner;
    }

    public final int mode;
    public final SeltaVioActivity activity;
}
