/*
 * Runs a UI update that reports how long preparation took. It hides the activity's progress bar,
 * then writes "Prepare time = " followed by the captured time into the preparing-time text view.
 */
package app.seltavio.listeners;

import text.TextFormatter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.seltavio.SeltaVioActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PrepareTimeRunnable implements Runnable {
    @Override
    public final void run() {
        SeltaVioActivity guestActivity = activity;
        // The time is final and captured at construction, so the value shown is the one passed in
        // when the runnable was created, not one read when it runs.
        long prepareTime = time;
        Intrinsics.checkNotNullParameter(guestActivity, "this$0");

        ((ProgressBar) guestActivity.findViewCached(R.id.progress_bar)).setVisibility(View.GONE);
        TextView preparingTime = (TextView) guestActivity.findViewCached(R.id.dev_preparing_time);
        String text = TextFormatter.concat("Prepare time = ", prepareTime);
        TextFormatter.setFormattedText(new Object[0], 0, text, "format(format, *args)", preparingTime);
    }

    public PrepareTimeRunnable(SeltaVioActivity activity, long time) {
        this.activity = activity;
        this.time = time;
    }

    public final SeltaVioActivity activity;
    public final long time;
}
