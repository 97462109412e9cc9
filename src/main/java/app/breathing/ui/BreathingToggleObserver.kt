/*
 * Reacts to a breathing service failure delivered as a OneShot. When take() yields a value, it
 * shows a long toast and clears the messaging manager's musicListener. It then sets the switch to
 * the opposite of its current checked state and enables it again.
 */
package app.breathing.ui

import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.teltavio.lollipop.R
import app.media.OneShot
import messaging.MessagingManager

// Reports a breathing service issue and flips the switch back
class BreathingToggleObserver(private val screen: BreathingViewHolder): (OneShot<Boolean>) -> Unit {
    override fun invoke(oneShot: OneShot<Boolean>) {
        oneShot.take()?.also {
            Toast.makeText(screen.context, screen.context.getString(R.string.breathing_service_issue_message), Toast.LENGTH_LONG).show()
            MessagingManager.get(screen.context).musicListener = null
            screen.setSwitchChecked(!screen.itemView.findViewById<SwitchCompat>(R.id.switch_btn).isChecked)
            screen.itemView.findViewById<SwitchCompat>(R.id.switch_btn).isEnabled = true
        }
    }
}
