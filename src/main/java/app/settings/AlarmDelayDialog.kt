/*
 * Builds a single-choice dialog whose rows are the DELAY_OPTIONS values labelled like "30
 * seconds", pre-checks the stored AUDIO_MONITOR_ALARM_DELAY value, and hands row clicks to
 * DialogClickListener.
 */
package app.settings

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.melvavex.DialogClickListener
import app.media.AppUtils
import com.teltavio.lollipop.R

/**
 * Dialog that queries the user for the Audio Monitor Alarm delay
 */

class AlarmDelayDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = activity?.let {

            val builder = AlertDialog.Builder(it, R.style.RingtoneDialogTheme)
                .setTitle(getString(R.string.audio_monitor_alarm_delay))
            val optionKeys = ArrayList<CharSequence>()
            for (i in 0 until DELAY_OPTIONS.size) {
                val instance = "" + DELAY_OPTIONS[i] + " " + getString(R.string.seconds)
                optionKeys.add(instance)
            }

            // Row 0 (10 seconds) stays checked when no delay is stored; a stored value outside
            // DELAY_OPTIONS, say 45, makes indexOf return -1, so no row starts checked.
            var checkedItem = 0
            if (AppUtils.hasPreference(it, "AUDIO_MONITOR_ALARM_DELAY")) {
                val delay = AppUtils.getIntPref(it, "AUDIO_MONITOR_ALARM_DELAY")
                checkedItem = DELAY_OPTIONS.indexOf(delay)
            }


            val listener = DialogClickListener(it, this, 5)
            builder
                .setSingleChoiceItems(optionKeys.toTypedArray(), checkedItem, listener)
                .create()

        }

        // activity is null when the fragment is not attached, so the let block yields null and
        // this throws.
        return dialog ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val DELAY_OPTIONS = arrayOf(10, 30, 60, 90, 120)
    }

}
