/*
 * Lets the user pick an hours-and-minutes countdown for one camera and sends it as a control
 * message. onCreateDialog splits the stored seconds across two NumberPickers. Both pickers report
 * changes back to this fragment, and onValueChange turns the OK button off while both read zero.
 * OK sends the picked total to the camera and reports the same map to telemetry.
 */
package app.cameraview.volume

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import com.teltavio.lollipop.R
import androidx.appcompat.app.AlertDialog
import messaging.MessagingManager
import telemetry.PlaybackEventReporter

/**
 * Countdown timer selection dialog.
 */
class CountdownTimerDialogFragment : DialogFragment(), NumberPicker.OnValueChangeListener {

    lateinit var hour: NumberPicker
    lateinit var minute: NumberPicker

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Bundle.getInt gives 0 for a missing key, so DEFAULT_VALUE only applies when no arguments
        // bundle was set at all.
        val countdownTimer = arguments?.getInt("arg_countdown_timer") ?: DEFAULT_VALUE

        val contentView = LayoutInflater.from(requireContext()).inflate(R.layout.countdown_timer_dialog_fragment, null)

        hour = contentView.findViewById(R.id.numberpicker_hours)
        with(hour) {
            maxValue = 23
            minValue = 0
            // Seconds become whole hours, so 5400 gives 1.
            value = countdownTimer / 3600
            // Both pickers share this fragment as their listener, so a change on either one
            // re-checks the OK button.
            setOnValueChangedListener(this@CountdownTimerDialogFragment)
        }

        minute = contentView.findViewById(R.id.numberpicker_minutes)
        with(minute) {
            maxValue = 59
            minValue = 0
            // Leftover minutes within the hour: 5400 / 60 = 90, and 90 % 60 = 30.
            value = countdownTimer / 60 % 60
            setOnValueChangedListener(this@CountdownTimerDialogFragment)
        }

        return AlertDialog.Builder(requireContext()).apply {
            setView(contentView)
            setPositiveButton(R.string.button_ok) { _, _ ->
                // The chosen time goes to the camera in seconds, as a preset does: 1 h 30 sends 5400.
                val cameraId = requireNotNull(arguments?.getString("arg_camera_id"))
                val map = HashMap<String, Any>()
                map["countdownTimer"] = hour.value * 3600 + minute.value * 60
                // The same map goes to MessagingManager and then to PlaybackEventReporter with the
                // action "control".
                MessagingManager.getInstance(requireContext()).sendControlMusic(cameraId, map)
                PlaybackEventReporter.getInstance(requireContext()).reportControlMusic(cameraId, "control", map)
            }
            // The negative button has no listener, so it only closes the dialog.
            setNegativeButton(R.string.snooze_dialog_fragment_negative, null)
        }.create()
    }

    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        // The cast works because onCreateDialog returns an AlertDialog.
        val positiveButton = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        // The button is off only when both pickers read zero: 0 h 0 disables it and 0 h 15 enables
        // it.
        positiveButton.isEnabled = hour.value + minute.value != 0
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
