/*
 * Whenever the OneShot yields a value, shows the device's current time, formatted as 24-hour
 * HH:mm:ss in the default locale, in the history_time view.
 */
package app.breathing.ui

import android.widget.TextView
import com.teltavio.lollipop.R
import app.media.OneShot
import java.text.SimpleDateFormat
import java.util.Locale

class HistoryTimeObserver(private val screen: BreathingViewHolder): (OneShot<Long>) -> Unit {
    override fun invoke(oneShot: OneShot<Long>) {
        oneShot.take()?.also {
            val time = System.currentTimeMillis()
            val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(time).lowercase(Locale.getDefault())
            screen.itemView.findViewById<TextView>(R.id.history_time).also { tv ->
                tv.text = sdf
            }
        }
    }
}
