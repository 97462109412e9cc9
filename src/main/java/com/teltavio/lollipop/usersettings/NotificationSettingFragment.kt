/*
 * Shows the notification settings screen: rows are filled from stored preferences read through
 * AppUtils, and row clicks and switch changes are passed to the host activity, which must
 * implement FragmentInteractionListener or onAttach throws. onViewCreated fills the rows once,
 * wires the click and check listeners, starts an InstallationDndLoader and registers a
 * SharedPreferences change listener. onDestroyView unregisters that listener and empties the view
 * cache. Preference writes, including the switch writes in onItemChecked, come back through the
 * listener and refresh only the rows tied to the changed key. Views are looked up by id through
 * findCachedView, which remembers each view it finds for as long as the view exists.
 */
package com.teltavio.lollipop.usersettings

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.teltavio.lollipop.R
import com.teltavio.lollipop.widget.SettingItemNextButton
import com.teltavio.lollipop.widget.SettingItemSwitchButton
import com.teltavio.lollipop.widget.SettingItemTextButton
import com.google.android.material.appbar.MaterialToolbar
import app.diary.ActionClickListener
import kotlinx.coroutines.launch
import app.manager.ParsePrimaryUserManager
import app.media.AppUtils
import org.koin.android.ext.android.inject
import app.settings.InstallationDndLoader
import app.ui.OnItemCheckedListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class NotificationSettingFragment : Fragment(R.layout.settings_notification_layout),
    View.OnClickListener, OnItemCheckedListener {

    /**
     * Callbacks the host activity implements; the fragment only forwards events, and the host
     * decides what each one does.
     */
    interface FragmentInteractionListener {
        fun onDoNotDisturbChanged(newValue: Boolean)
        fun onScheduleFromClick()
        fun onScheduleToClick()
        fun onTestNotificationClick()
        fun onDurationClick()
        fun onManageNotificationsClick()
        fun onRingtoneClick()
    }

    var listener: FragmentInteractionListener? = null
    lateinit var appContext: Context
    /**
     * Maps view ids to views found in the current hierarchy; it is cleared in onDestroyView so
     * that a recreated view is never served views from the old one.
     */
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()
    val settingsRepository: ParsePrimaryUserManager by inject()

    /**
     * Builds the row text for a Do Not Disturb boundary. A stored value counts seconds from
     * today's midnight in UTC, so 79200 means 22:00 UTC shown in the device zone. Without a stored
     * value, the "from" key defaults to 22:00 local time and any other key to 08:00.
     */
    fun formatScheduleTime(keyTimeInSecond: String): String {
        val calendar = Calendar.getInstance()
        if (AppUtils.hasPreference(requireContext(), keyTimeInSecond)) {
            val timeInSecond = AppUtils.getLongPref(requireContext(), keyTimeInSecond)
            // This is midnight UTC of the current date, and the offset is added in milliseconds.
            // On a device at UTC+2, 79200 becomes 00:00 local and formats as 12:00 AM.
            val calendarStart = GregorianCalendar(TimeZone.getTimeZone("UTC"))
            calendarStart[Calendar.HOUR_OF_DAY] = 0
            calendarStart[Calendar.MINUTE] = 0
            calendarStart[Calendar.SECOND] = 0
            calendarStart[Calendar.MILLISECOND] = 0
            calendar.timeInMillis = calendarStart.timeInMillis + (timeInSecond * 1000)
        } else {
            val defaultValue =
                if (keyTimeInSecond == "do_not_disturb_from_second") {
                    22
                } else {
                    8
                }
            calendar[Calendar.HOUR_OF_DAY] = defaultValue
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
        }
        // The default zone's long display name is put in front of a 12-hour time with an AM/PM
        // marker, both in the default locale.
        val zoneName = TimeZone.getDefault().displayName
        return zoneName + " " + SimpleDateFormat("hh:mm a", Locale.getDefault()).format(calendar.time)
    }

    /**
     * The schedule rows are shown only while Do Not Disturb is enabled. The switch then gets "top"
     * corners and a divider so it joins the rows below it; when disabled it stands alone with
     * "all" corners. onItemChecked applies the same corner rule.
     */
    fun updateDoNotDisturbUi() {
        val settingItemDoNotDisturb =
            findCachedView(R.id.do_not_disturb) as SettingItemSwitchButton
        val doNotDisturbEnable =
            AppUtils.getBooleanPref(requireContext(), "do_not_disturb_enable")
        settingItemDoNotDisturb.setChecked(doNotDisturbEnable)
        (findCachedView(R.id.schedule_from) as SettingItemTextButton).visibility =
            if (doNotDisturbEnable) View.VISIBLE else View.GONE
        (findCachedView(R.id.schedule_to) as SettingItemTextButton).visibility =
            if (doNotDisturbEnable) View.VISIBLE else View.GONE
        if (doNotDisturbEnable) {
            (findCachedView(R.id.do_not_disturb) as SettingItemSwitchButton).setRoundedCorner("top")
            (findCachedView(R.id.do_not_disturb) as SettingItemSwitchButton).setDividerVisible(true)
        } else {
            (findCachedView(R.id.do_not_disturb) as SettingItemSwitchButton).setRoundedCorner("all")
            (findCachedView(R.id.do_not_disturb) as SettingItemSwitchButton).setDividerVisible(false)
        }
    }

    fun updateDurationDisplay() {
        val textButton = findCachedView(R.id.duration) as SettingItemTextButton
        val duration = AppUtils.getIntPref(requireContext(), "play_duration")
        // The stored int is used directly as an index into R.array.alarm_duration, so it must be
        // within the array's bounds or this line throws.
        val summary = textButton.resources.getStringArray(R.array.alarm_duration)[duration]
        textButton.setItemInfo(summary)
    }

    fun updateAlarmSoundUi() {
        val soundAlarmButton = findCachedView(R.id.layout_alarm_sound) as SettingItemSwitchButton
        val playWithAlarmSound =
            AppUtils.getBooleanPref(requireContext(), "play_with_alarm_sound")
        soundAlarmButton.setChecked(playWithAlarmSound)

        (findCachedView(R.id.sub_play_with_alarm_sound) as SettingItemTextButton).visibility =
            if (playWithAlarmSound) View.VISIBLE else View.GONE
    }

    fun updateRingtoneName() {
        val ringtoneNameButton =
            findCachedView(R.id.sub_play_with_alarm_sound) as SettingItemTextButton
        var ringtoneName = AppUtils.getStringPref(requireContext(), "ringtone_name")
        // A null or empty stored name falls back to the R.string.unknown text.
        if (TextUtils.isEmpty(ringtoneName)) {
            ringtoneName = getString(R.string.unknown)
        }
        ringtoneNameButton.setItemInfo(ringtoneName)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement the interface throws, so this fragment can
        // only live in such activities; the application context is kept in appContext.
        if (context is FragmentInteractionListener) {
            appContext = context.applicationContext
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onClick(view: View?) {
        // A null view or an id not listed here does nothing.
        when (view?.id) {
            R.id.duration -> listener?.onDurationClick()
            R.id.manage_notifications -> listener?.onManageNotificationsClick()
            R.id.schedule_from -> listener?.onScheduleFromClick()
            R.id.schedule_to -> listener?.onScheduleToClick()
            R.id.send_test_notification -> listener?.onRingtoneClick()
            R.id.sub_play_with_alarm_sound -> listener?.onTestNotificationClick()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This undoes the registration made in onViewCreated. Without it, a later preference write
        // would run the update methods after the view is gone, where findCachedView returns null
        // and the casts throw.
        AppUtils.getPrefs(context).unregisterOnSharedPreferenceChangeListener(preferenceListener)
        viewCache.clear()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that events arriving after detach reach no host.
        listener = null
    }

    /**
     * Both switches and the rows that depend on them are read again each time the screen returns
     * to the foreground.
     */
    override fun onResume() {
        super.onResume()
        updateAlarmSoundUi()
        updateDoNotDisturbUi()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On Android 12 (API 31) and later the duration row is hidden, but it is still filled and
        // still gets its click listener below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            view.findViewById<SettingItemTextButton>(R.id.duration).visibility =
                View.GONE
        }
        view.findViewById<MaterialToolbar>(R.id.topAppBar).setNavigationOnClickListener(
            ActionClickListener(this, 15)
        )

        updateRingtoneName()
        updateDurationDisplay()

        // Runs in the fragment's lifecycleScope, so the load is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            InstallationDndLoader(this@NotificationSettingFragment).load()
        }

        val scheduleFrom = findCachedView(R.id.schedule_from) as SettingItemTextButton
        scheduleFrom.setItemInfo(formatScheduleTime("do_not_disturb_from_second"))

        val scheduleTo = findCachedView(R.id.schedule_to) as SettingItemTextButton
        scheduleTo.setItemInfo(formatScheduleTime("do_not_disturb_to_second"))

        (findCachedView(R.id.manage_notifications) as SettingItemNextButton)
            .setOnClickListener(this)
        (findCachedView(R.id.layout_alarm_sound) as SettingItemSwitchButton)
            .setSettingItemListener(this)
        (findCachedView(R.id.sub_play_with_alarm_sound) as SettingItemTextButton)
            .setOnClickListener(this)
        (findCachedView(R.id.duration) as SettingItemTextButton).setOnClickListener(this)
        (findCachedView(R.id.send_test_notification) as SettingItemTextButton)
            .setOnClickListener(this)
        (findCachedView(R.id.do_not_disturb) as SettingItemSwitchButton)
            .setSettingItemListener(this)
        (findCachedView(R.id.schedule_from) as SettingItemTextButton)
            .setOnClickListener(this)
        (findCachedView(R.id.schedule_to) as SettingItemTextButton)
            .setOnClickListener(this)

        // Registered last, after every row holds its first value. The listener is kept in a field
        // because SharedPreferences holds registered listeners only weakly.
        AppUtils.getPrefs(context).registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onItemChecked(itemRes: Int, newValue: Any?) {
        // Any non-Boolean value throws ClassCastException here; after this line newValue is
        // smart-cast to Boolean.
        newValue as Boolean
        when (itemRes) {
            R.id.do_not_disturb -> {
                // The host is told before the value is saved. The saved key also reaches
                // preferenceListener, which calls updateDoNotDisturbUi to show or hide the
                // schedule rows.
                listener?.onDoNotDisturbChanged(newValue)
                AppUtils.saveBoolean(
                    requireContext(),
                    "do_not_disturb_enable",
                    newValue
                )
                if (newValue) {
                    (findCachedView(R.id.do_not_disturb) as SettingItemSwitchButton).setRoundedCorner(
                        "top"
                    )
                    (findCachedView(R.id.do_not_disturb) as SettingItemSwitchButton).setDividerVisible(
                        true
                    )
                } else {
                    (findCachedView(R.id.do_not_disturb) as SettingItemSwitchButton).setRoundedCorner(
                        "all"
                    )
                    (findCachedView(R.id.do_not_disturb) as SettingItemSwitchButton).setDividerVisible(
                        false
                    )
                }
            }
            // Only the value is stored; the ringtone row's visibility follows through the
            // "play_with_alarm_sound" branch of preferenceListener.
            R.id.layout_alarm_sound -> {
                AppUtils.saveBoolean(
                    requireContext(),
                    "play_with_alarm_sound",
                    newValue
                )
            }
        }
    }

    /**
     * Each watched key triggers the refresh of its own row, and any other key is ignored. Both
     * schedule keys are reformatted by formatScheduleTime.
     */
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when (key) {
                "do_not_disturb_enable" -> {
                    updateDoNotDisturbUi()
                }
                "do_not_disturb_from_second" -> {
                    val scheduleFrom = findCachedView(R.id.schedule_from) as SettingItemTextButton
                    scheduleFrom.setItemInfo(formatScheduleTime("do_not_disturb_from_second"))
                }
                "do_not_disturb_to_second" -> {
                    val scheduleTo = findCachedView(R.id.schedule_to) as SettingItemTextButton
                    scheduleTo.setItemInfo(formatScheduleTime("do_not_disturb_to_second"))
                }
                "play_duration" -> {
                    updateDurationDisplay()
                }
                "ringtone_name" -> {
                    updateRingtoneName()
                }
                "play_with_alarm_sound" -> {
                    updateAlarmSoundUi()
                }
            }
        }

    /**
     * A cached view is returned first; otherwise the fragment's view is searched. Null results are
     * not cached, so before onCreateView or after onDestroyView this returns null and retries on
     * the next call.
     */
    fun findCachedView(viewId: Int): View? {
        return viewCache[viewId] ?: kotlin.run {
            val view = view?.findViewById<View>(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
            view
        }
    }

    companion object {
        const val DEFAULT_INT = 0
    }
}
