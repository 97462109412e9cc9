/*
 * Lets the user pick the alarm ringtone from a fixed list held in parallel name and URL arrays;
 * the stored URL picks the pre-checked row, row clicks go to ChoiceClickListener with the URLs, OK
 * goes to ClickHandler with the names, and pausing stops any ringtone held in the ringtone field.
 */
package app.settings

import android.app.Dialog
import android.media.Ringtone
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import camerasettings.ChoiceClickListener
import app.settings.list.ClickHandler
import app.media.AppUtils
import com.teltavio.lollipop.R

/**
 * Dialog that allows the user to choose an alarm ringtone.
 */

class RingtoneDialog: DialogFragment() {

    @JvmField var selectedIndex = NO_SELECTION
    @JvmField var ringtone: Ringtone? = null
    lateinit var targetUrl: String

    /**
     * Builds an android.resource URI from the package name and a raw resource id.
     */
    fun toResourceUri(resId: Int): String {
        return "android.resource://com.teltavio.lollipop/$resId"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ringtoneNames = arrayOf(
            getString(R.string.device_default),
            getString(R.string.labyrinth),
            getString(R.string.insistent_beep),
            getString(R.string.good_times),
            getString(R.string.ambush),
            getString(R.string.cetaphil))

        // Kept index-aligned with ringtoneNames; the first entry, the device default, has no URL.
        val ringtoneUrls = arrayOf("",
            toResourceUri(R.raw.labya),
            toResourceUri(R.raw.long_beep),
            toResourceUri(R.raw.times),
            toResourceUri(R.raw.ambush),
            toResourceUri(R.raw.cetaphil))

        targetUrl = AppUtils.getStringPref(requireContext(), "audio_monitor_alarm_ringtone_url")
        // An unknown stored URL is treated as the device default, so selectedIndex below becomes 0
        // rather than -1.
        if (!ringtoneUrls.contains(targetUrl)) {
            targetUrl = ""
        }

        selectedIndex = ringtoneUrls.indexOf(targetUrl)

        val listener = ChoiceClickListener(this, ringtoneUrls, 2)

        val dialog = AlertDialog.Builder(requireContext(), R.style.RingtoneDialogTheme)
            .setTitle(R.string.audio_monitor_alarm_ringtone)
            .setSingleChoiceItems(ringtoneNames, selectedIndex, listener)
            .setPositiveButton(R.string.ok, ClickHandler(this, ringtoneNames, 3))
            .setNegativeButton(R.string.cancel, null)
            .create()

        return dialog
    }

    override fun onPause() {
        super.onPause()
        // Stopping here keeps a preview from playing after the dialog leaves the foreground.
        ringtone?.stop()
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object {
        const val NO_SELECTION = 0
    }
}
