/*
 * Builds a single-choice list of hour presets plus one last option, with the camera's current
 * timer preselected. Option i reads MINUTE_CHOICES[i] followed by a unit string. Taps go to
 * TimerOptionClickListener, which gets this fragment, the camera id and the current seconds.
 */
package app.cameraview.volume

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.teltavio.lollipop.R

/**
 * Sleep timer selection dialog.
 */
class SleepTimerDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cameraId = arguments?.getString("arg_camera_id") ?: ""
        // getInt gives 0 for a missing key, so ?: 0 only covers absent arguments.
        val countdownTimer = arguments?.getInt("arg_countdown_timer") ?: 0

        val activity = activity ?: throw IllegalStateException("Activity cannot be null")

        val builder = AlertDialog.Builder(activity, R.style.DialogTheme_Alert_SnoozeDialogFragment)
        builder.setTitle(getString(R.string.sleep_timer_dialog_fragment_title))

        val options = ArrayList<CharSequence>()
        for (item in MINUTE_CHOICES) {
            options.add("$item ${getString(R.string.sleep_timer_dialog_fragment_text)}")
        }
        options.add(getString(R.string.sleep_timer_dialog_fragment_text_2))

        val optionArray = options.toTypedArray<CharSequence>()

        val hour = countdownTimer / 3600
        val minute = countdownTimer / 60 % 60
        // Preselection needs a whole hour that is in the list: 7200 s gives hour 2 at index 1.
        // Both 5400 s (30 minutes over) and 10800 s (3 hours, not listed) end up checking the last
        // option, at index MINUTE_CHOICES.size.
        val checked = if (minute != 0) -1 else MINUTE_CHOICES.indexOf(hour)

        builder.setSingleChoiceItems(optionArray, if (checked != -1) checked else MINUTE_CHOICES.size, TimerOptionClickListener(this, cameraId, countdownTimer))
        return builder.create()
    }

    companion object {
        val MINUTE_CHOICES = arrayOf(1, 2, 4, 8, 12)
    }
}
