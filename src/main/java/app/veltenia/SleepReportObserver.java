/*
 * Builds the sleep report screen from one day of sleep logs. For each new day item it totals
 * asleep, awake-in-bed and away time, redraws the day graph, asks the view model to load that
 * day's report, and writes three hours-and-minutes summary lines. Logs are read newest first, and
 * each one is credited with the time until the next later log, capped at five minutes. With a null
 * item the graph is left unchanged and all three summaries show zero.
 */
package app.veltenia;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import text.TextFormatter;
import app.util.MiscUtils;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.data.VelteNia;
import com.teltavio.lollipop.veltenia.VelteNiaView;
import com.teltavio.lollipop.veltenia.SleepReportFragment;

import java.text.DateFormat;
import kotlin.collections.CollectionsKt;

public final class SleepReportObserver
implements Observer {
    public final SleepReportFragment fragment;
    public final VelteNiaViewModel viewModel;

    public SleepReportObserver(SleepReportFragment sleepReportFragment, VelteNiaViewModel velteNiaViewModel) {
        this.fragment = sleepReportFragment;
        this.viewModel = velteNiaViewModel;
    }

    @Override
    public final void onChanged(Object object) {
        SleepReportFragment fragment = this.fragment;
        VelteNiaViewModel viewModel = this.viewModel;
        VelteNiaDayItem velteNiaDayItem = (VelteNiaDayItem)object;
        // These totals are in milliseconds and stay at zero for a null item, so the summaries
        // still render.
        long awayTimeMs = 0L;
        long inBedTimeMs = 0L;
        long sleepTimeMs = 0L;
        if (velteNiaDayItem != null) {
            int nextIndex = 0;
            // logs run newest first; each one lasts until the later log, at most five minutes
            for (VelteNia velteNia : velteNiaDayItem.sleepLogs) {
                long durationMs;
                int index = nextIndex++;
                // A negative index means the int counter overflowed, and the check raises this the
                // same way Kotlin's indexed iteration does.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                if (index == 0) {
                    // The newest log runs to the day's end, dayStart plus 86,400,000 ms; a list
                    // with one log also takes this branch. With dayStart 0 and the newest log at
                    // 86,100,000, the result is min(300,000, 300,000) = 300,000.
                    durationMs = Math.min(velteNiaDayItem.dayStart + 86400000L - velteNia.getTimestamp(), 300000L);
                } else if (index == velteNiaDayItem.sleepLogs.size() - 1) {
                    VelteNia laterLog = velteNiaDayItem.sleepLogs.get(index - 1);
                    // The oldest log may start before dayStart, so its start is clipped to
                    // dayStart and only in-day time counts. With dayStart 0, a log at -120,000 and
                    // a later log at 60,000, the result is min(60,000, 300,000) = 60,000.
                    durationMs = Math.min(laterLog.getTimestamp() - Math.max(velteNia.getTimestamp(), velteNiaDayItem.dayStart), 300000L);
                } else {
                    VelteNia laterLog = velteNiaDayItem.sleepLogs.get(index - 1);
                    durationMs = Math.min(laterLog.getTimestamp() - velteNia.getTimestamp(), 300000L);
                }
                String state = velteNia.getState();
                // sleep and sleep_out_of_bed both add to asleep time, awake adds to in-bed time,
                // and any other state adds nothing.
                switch (state) {
                    case "awake": {
                        inBedTimeMs += durationMs;
                        break;
                    }
                    case "sleep": {
                        sleepTimeMs += durationMs;
                        break;
                    }
                    case "out_of_bed": {
                        awayTimeMs += durationMs;
                        break;
                    }
                    case "sleep_out_of_bed": {
                        sleepTimeMs += durationMs;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            View graphLayout = fragment.findCachedView(R.id.layout_graph);
            ((ImageView)graphLayout.findViewById((int)R.id.button_report)).setVisibility(8);
            ((TextView)graphLayout.findViewById((int)R.id.text_sleep_time)).setVisibility(8);
            ((TextView)graphLayout.findViewById((int)R.id.text_date)).setText((CharSequence)DateFormat.getDateInstance((int)0).format(Long.valueOf(velteNiaDayItem.date)));
            VelteNiaView velteNiaView = (VelteNiaView)graphLayout.findViewById(R.id.graph_view);
            velteNiaView.setDayStart(velteNiaDayItem.dayStart);
            velteNiaView.setSleepLogs(velteNiaDayItem.sleepLogs);
            // invalidate makes the graph redraw with the new day start and logs.
            velteNiaView.invalidate();
            long dayStart = velteNiaDayItem.dayStart;
            // A report load is requested on every day-item change, not only the first one.
            viewModel.loadSleepReport(dayStart);
        }
        TextView textView = (TextView)fragment.findCachedView(R.id.text_asleep_summary);
        // Each line reads label: H unit M unit. Hours come from integer division and minutes from
        // the remainder, rounded by MiscUtils.roundFloat. For example, 5,430,000 ms gives 1 hour
        // and 30.5 minutes before rounding.
        TextFormatter.setFormattedText(new Object[]{fragment.getString(R.string.sleep_report_observer_text), sleepTimeMs / 3600000L + " " + fragment.getString(R.string.sleep_report_observer_text_4), MiscUtils.roundFloat((float)(sleepTimeMs % 3600000L) / 60000.0f) + " " + fragment.getString(R.string.sleep_report_observer_text_5)}, 3, "%s: %s %s", "format(format, *args)", textView);
        TextView textView2 = (TextView)fragment.findCachedView(R.id.text_awake_summary);
        TextFormatter.setFormattedText(new Object[]{fragment.getString(R.string.sleep_report_observer_text_2), inBedTimeMs / 3600000L + " " + fragment.getString(R.string.sleep_report_observer_text_4), MiscUtils.roundFloat((float)(inBedTimeMs % 3600000L) / 60000.0f) + " " + fragment.getString(R.string.sleep_report_observer_text_5)}, 3, "%s: %s %s", "format(format, *args)", textView2);
        TextView textView3 = (TextView)fragment.findCachedView(R.id.text_away_summary);
        TextFormatter.setFormattedText(new Object[]{fragment.getString(R.string.sleep_report_observer_text_3), awayTimeMs / 3600000L + " " + fragment.getString(R.string.sleep_report_observer_text_4), MiscUtils.roundFloat((float)(awayTimeMs % 3600000L) / 60000.0f) + " " + fragment.getString(R.string.sleep_report_observer_text_5)}, 3, "%s: %s %s", "format(format, *args)", textView3);
    }
}
