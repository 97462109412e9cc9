/*
 * Answers the callbacks of the notification settings screen and its ringtone picker: a test
 * notification, the system notification page, do-not-disturb times, an alarm duration and ringtone
 * previews. Do-not-disturb times live in preferences as seconds after UTC midnight;
 * saveDoNotDisturbTime writes them, showTimePicker turns them back into local hours, and
 * updateDoNotDisturbSetting sends both with the on/off flag to the repository. The ringtone field
 * holds the one preview that may be playing, and it is stopped before a new one starts and in
 * onDestroy.
 */
package com.teltavio.lollipop.usersettings

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import app.manager.ParsePrimaryUserManager
import app.media.AppUtils
import notification.NotificationHelper
import app.settings.PreferenceFieldEditor
import app.settings.RingtoneItem
import app.settings.RingtonePickerFragment
import camerasettings.DialogActionListener
import com.teltavio.lollipop.R
import com.teltavio.lollipop.push.PushData
import com.teltavio.lollipop.push.PushSoundService
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class NotificationSettingActivity : AppCompatActivity(),
    View.OnClickListener,
    NotificationSettingFragment.FragmentInteractionListener,
    RingtonePickerFragment.OnRingtonePickerInteractionListener {

    private var ringtone: Ringtone? = null

    private val repository: ParsePrimaryUserManager by inject()

    override fun onClick(v: View) {
        when (v.id) {
            R.id.close_button -> finish()
        }
    }

    /**
     * Sends a sample push with action "cryingEvent". If "play_with_alarm_sound" is set, it goes to
     * PushSoundService; otherwise it is shown as a plain notification.
     */
    override fun onRingtoneClick() {
        val title = getString(R.string.notification_title_general)
        val message = getString(R.string.setting_notification_test_message)
        val pushData = PushData(action = "cryingEvent", alert = PushData.Alert(title = title, body = message))
        if (AppUtils.getBooleanPref(applicationContext, "play_with_alarm_sound")) {
            PushSoundService.start(applicationContext, pushData)
        } else {
            NotificationHelper.showNotification(applicationContext, pushData)
        }
    }

    /**
     * The defaults are local 22:00 and 08:00, which saveDoNotDisturbTime converts to UTC. The
     * times are sent to the server whether the switch is turned on or off.
     */
    override fun onDoNotDisturbChanged(isChecked : Boolean) {
        // Default times are stored only when none were saved before
        if (isChecked) {
            if (!AppUtils.hasPreference(this, "do_not_disturb_from_second")) {
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.HOUR_OF_DAY, 22)
                calendar.set(Calendar.MINUTE, 0)
                saveDoNotDisturbTime(calendar, true)
            }

            if (!AppUtils.hasPreference(this, "do_not_disturb_to_second")) {
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.HOUR_OF_DAY, 8)
                calendar.set(Calendar.MINUTE, 0)
                saveDoNotDisturbTime(calendar, false)
            }
        }
        updateDoNotDisturbSetting(isChecked)
    }

    override fun onManageNotificationsClick() {
        // Opens the system notification page for this app; this settings action exists from API
        // 26.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        }
        startActivity(intent)
    }

    override fun onScheduleFromClick() {
        showTimePicker(true)
    }

    override fun onScheduleToClick() {
        showTimePicker(false)
    }

    override fun onDurationClick() {
        val dialogFragment = DurationPickerDialogFragment()
        dialogFragment.show(supportFragmentManager, "duration picker")
    }

    override fun onTestNotificationClick() {
        supportFragmentManager.commit {
            // The back stack entry lets back return from the picker to the settings.
            replace(R.id.fragment_ringtone_container, RingtonePickerFragment())
            addToBackStack(null)
        }
    }

    /**
     * A null item only stops the current preview. Otherwise the title and uri are saved, and a
     * preview plays unless the uri equals the ringtone_default string.
     */
    override fun onRingtoneSelected(item: RingtoneItem?) {
        if (ringtone != null && ringtone!!.isPlaying) {
            ringtone!!.stop()
        }

        if (item != null) {
            AppUtils.saveString(this, "ringtone_name", item.title)
            AppUtils.saveString(this, "ringtone_uri", item.uri)

            if (getString(R.string.ringtone_default) != item.uri) {
                // getRingtone can return null for an unusable uri, hence the safe call.
                ringtone = RingtoneManager.getRingtone(applicationContext, Uri.parse(item.uri))
                ringtone?.play()
            }
        }
    }

    override fun onDestroy() {
        if (ringtone != null && ringtone!!.isPlaying) {
            ringtone!!.stop()
        }
        super.onDestroy()
    }

    /**
     * Stores hour * 3600 + minute * 60 in UTC, which ranges from 0 to 86340 and drops the seconds.
     * Example: 22:00 in a UTC+8 zone is 14:00 UTC and is stored as 50400.
     */
    fun saveDoNotDisturbTime(calendar: Calendar, isFromTime: Boolean) {
        val name = when (isFromTime) {
            true -> "do_not_disturb_from_second"
            false -> "do_not_disturb_to_second"
        }

        val utc = GregorianCalendar(TimeZone.getTimeZone("UTC"))
        utc.timeInMillis = calendar.timeInMillis
        val sec = utc.get(Calendar.HOUR_OF_DAY) * 60 * 60L
        val min = utc.get(Calendar.MINUTE) * 60L

        AppUtils.saveLong(this, name, sec + min)
    }

    private fun showTimePicker(isFromTime : Boolean) {
        val name = when (isFromTime) {
            true -> "do_not_disturb_from_second"
            false -> "do_not_disturb_to_second"
        }

        val calendar = Calendar.getInstance()
        var hour = 0
        var minute = 0

        // Today's UTC midnight plus the stored seconds, read in the device zone. Example: 50400 is
        // 14:00 UTC, so the picker opens at 22:00 in UTC+8.
        if (AppUtils.hasPreference(this, name)) {
            val gmt = GregorianCalendar(TimeZone.getTimeZone("UTC"))
            gmt.apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            val value = AppUtils.getLongPref(this, name)
            calendar.timeInMillis = gmt.timeInMillis + value * 1000
            hour = calendar.get(Calendar.HOUR_OF_DAY)
            minute = calendar.get(Calendar.MINUTE)
        } else {
            // The default is saved before any pick, so the key exists even if the dialog is
            // cancelled.
            hour = if (isFromTime) 22 else 8
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            saveDoNotDisturbTime(calendar, isFromTime)
        }

        // The dialog opens in 12-hour mode, and the result goes to PreferenceFieldEditor with the
        // same from/to flag.
        TimePickerDialog(
            this,
            PreferenceFieldEditor(this,isFromTime),
            hour, minute, false
        ).show()
    }

    /**
     * -1 is sent for both times unless both keys exist. The call is cancelled if the activity is
     * destroyed first.
     */
    fun updateDoNotDisturbSetting(isChecked: Boolean) {
        var fromSec = -1L
        var toSec = -1L
        if (AppUtils.hasPreference(this,"do_not_disturb_from_second")
            && AppUtils.hasPreference(this,"do_not_disturb_to_second")) {
            fromSec= AppUtils.getLongPref(this, "do_not_disturb_from_second").toLong()
            toSec = AppUtils.getLongPref(this, "do_not_disturb_to_second").toLong()
        }
        lifecycleScope.launch {
            repository.updateDoNotDisturbTime(isChecked, fromSec, toSec)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_setting)
    }

    /**
     * The picked position is stored as "play_duration", which the duration row shows. Picking any
     * item closes the list.
     */
    class DurationPickerDialogFragment : DialogFragment() {
        companion object {
            const val DEFAULT_VALUE = 0
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // setItems passes the clicked position in R.array.alarm_duration to the listener.
            val listener = DialogActionListener(this, 13)

            return AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                .setItems(R.array.alarm_duration, listener)
                .create()
        }
    }
}
