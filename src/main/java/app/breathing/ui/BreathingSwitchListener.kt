/*
 * Puts a confirmation dialog in front of turning the breathing switch on. Turning it off, or on
 * after the never-show checkbox was ticked, goes straight to screen.onSwitchChanged. Otherwise a
 * non-cancelable dialog with only a confirm button appears, and only that button forwards the
 * change.
 */
package app.breathing.ui

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import app.media.AppUtils
import com.teltavio.lollipop.R

// Switch button to activate the breathing sensor
class BreathingSwitchListener(private val screen: BreathingViewHolder) : CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        if (checked) {
            // Switch being turned On, check whether the confirmation message was already accepted
            if (AppUtils.getBooleanPrefOrDefault(screen.context, "breathing_switch_on_message", false)) {
                screen.onSwitchChanged(button, true)
            } else {
                // Ask for confirmation before turning the breathing setting on
                val builder = AlertDialog.Builder(screen.context)
                builder.setTitle(R.string.breathing_confirmation_message_title)
                builder.setMessage(R.string.breathing_confirmation_message_content)
                // Reuses the item_music_confirmation layout for its never-show checkbox. Each
                // toggle writes the preference at once, so ticking and then unticking before
                // confirming leaves it false.
                val view = View.inflate(screen.context, R.layout.item_music_confirmation, null)
                val cb = view.findViewById<CheckBox>(R.id.never_show_message_cb)
                cb.setOnCheckedChangeListener { _, isChecked -> AppUtils.getPrefs(cb.context).edit().putBoolean("breathing_switch_on_message", isChecked).apply() }
                cb.text = cb.context.getString(R.string.confirmation_message_never_show_again)
                builder.setView(view)
                    .setPositiveButton(R.string.confirm) { _, _ -> screen.onSwitchChanged(button, true) }
                    .setCancelable(false)
                    .create()
                    .show()
            }
        } else {
            screen.onSwitchChanged(button, false)
        }
    }
}
