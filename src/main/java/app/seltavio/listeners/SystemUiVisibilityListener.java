/*
 * Watches the activity's system UI visibility. Whenever the fullscreen flag is cleared, it
 * schedules the system bars to be hidden again three seconds later.
 */
package app.seltavio.listeners;

import android.os.Handler;
import android.view.View;

import com.teltavio.lollipop.seltavio.SeltaVioActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        SeltaVioActivity guestActivity = activity;
        Intrinsics.checkNotNullParameter(guestActivity, "this$0");
        // System UI came back: hide it again after 3 s
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // The no-argument Handler binds to the calling thread's Looper, so the delayed
            // runnable runs on the thread that received the visibility callback.
            Handler handler = new Handler();
            // Mode 1 of SeltaVioUiRunnable calls hideSystemUi.
            handler.postDelayed(new SeltaVioUiRunnable(guestActivity, 1), 3000);
        }
    }

    public SystemUiVisibilityListener(SeltaVioActivity activity) {
        this.activity = activity;
    }

    public final SeltaVioActivity activity;
}
