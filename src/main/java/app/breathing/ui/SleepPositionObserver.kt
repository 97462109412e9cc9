/*
 * Turns a map of seconds spent in each sleep position into pie sweeps on SleepPositionView, then
 * stamps the date and hour labels. The keys stomach_side, stomach_down and stomach_up feed the
 * side, stomach and back totals. Other keys, including notconfd, are ignored. Each position's
 * share of the three-way total becomes a sweep out of 360 degrees, after which the view is
 * redrawn.
 */
package app.breathing.ui

import android.widget.TextView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.SleepPositionView
import app.media.OneShot
import java.text.SimpleDateFormat
import java.util.Locale

class SleepPositionObserver(private val screen: BreathingViewHolder): (OneShot<Map<String, Int>>) -> Unit {
    override fun invoke(oneShot: OneShot<Map<String, Int>>) {
        oneShot.take()?.also { map ->

            screen.itemView.findViewById<SleepPositionView>(R.id.sleepPositionView).also { sleepPositionView ->
                var sideSleepSeconds = 0
                var stomachSleepSeconds = 0
                var backSleepSeconds = 0

                map.forEach { (key, value) ->
                    when (key) {
                        "stomach_side" -> sideSleepSeconds = value
                        "stomach_down" -> stomachSleepSeconds = value
                        "stomach_up" -> backSleepSeconds = value
                        "notconfd" -> Unit // do nothing
                    }
                }

                // A zero total becomes 1, so an empty or all-zero map gives three 0° sweeps
                // instead of NaN.
                val totalSeconds = (sideSleepSeconds+stomachSleepSeconds+backSleepSeconds).let { if (it == 0) 1 else it }

                // Example: 3600 side, 1800 stomach and 1800 back give a total of 7200, shares of
                // 0.5, 0.25 and 0.25, and sweeps of 180°, 90° and 90°.
                val sideSleepPct = sideSleepSeconds / totalSeconds.toFloat()
                val stomachSleepPct = stomachSleepSeconds / totalSeconds.toFloat()
                val backSleepPct = backSleepSeconds / totalSeconds.toFloat()

                sleepPositionView.sideSweep = sideSleepPct*360f
                sleepPositionView.stomachSweep = stomachSleepPct*360f
                sleepPositionView.backSweep = backSleepPct*360f
                sleepPositionView.invalidate()

                // Formatted as abbreviated month and day, then shown upper-cased.
                val inputText = SimpleDateFormat("MMM dd", Locale.getDefault()).format(System.currentTimeMillis()).lowercase(Locale.getDefault())
                screen.itemView.findViewById<TextView>(R.id.current_date).also { tv->
                    tv.text = inputText.uppercase(Locale.getDefault())
                }
                // Shows the current hour of day (0–23, no zero padding) followed by the hour_unit
                // string, not an elapsed duration.
                screen.itemView.findViewById<TextView>(R.id.elapsed_hour).also { tv->
                    tv.text = SimpleDateFormat("H", Locale.getDefault()).format(System.currentTimeMillis()).lowercase(
                        Locale.getDefault()) + screen.context.getString(R.string.hour_unit)
                }
            }
        }
    }
}
