/*
 * Shows and edits the alarm settings kept in the app's preferences: the alarm delay, whether an
 * alarm sound plays and which one, and whether the alarm vibrates. Switch toggles arrive through
 * onItemChecked and are written straight to preferences. Between onStart and onStop the fragment
 * listens for preference changes and redraws the delay and sound rows when any of the four alarm
 * keys changes, so writes made elsewhere also show here. Taps on the delay, sound switch and sound
 * rows are passed to click helper objects built with this fragment.
 */
package com.teltavio.lollipop.usersettings

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import androidx.fragment.app.Fragment
import app.media.AppUtils
import app.ui.OnItemCheckedListener
import app.veltenia.ClickDispatcher
import app.veltenia.MultiClickListener
import com.teltavio.lollipop.R
import com.teltavio.lollipop.widget.SettingItemSwitchButton
import com.teltavio.lollipop.widget.SettingItemTextButton
import com.google.android.material.appbar.MaterialToolbar

class BackgroundPlaySettingFragment : Fragment(R.layout.fragment_background_play_setting),
    OnItemCheckedListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Fetched in onActivityCreated and may stay null; the vibrate toggle then saves without any
     * feedback.
     */
    private var vibrator: Vibrator? = null

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }

    /**
     * Absent prefs fall back to a 10 second delay, sound enabled and the default sound name. A
     * delay of 10 shows as "10 " plus the seconds string, e.g. "10 seconds".
     */
    private fun refreshAlarmSettings() {
        /* alarm after */
        var delay = 10
        if (AppUtils.hasPreference(context, "AUDIO_MONITOR_ALARM_DELAY")) {
            delay = AppUtils.getIntPref(context, "AUDIO_MONITOR_ALARM_DELAY")
        }
        val s = delay.toString() + " " + getString(R.string.seconds)
        val alarmAfter = requireView().findViewById<SettingItemTextButton>(R.id.layout_alarm_after)
        alarmAfter.setItemInfo(s)
        /* layout sound */
        val soundEnabled = AppUtils.getBooleanPrefOrDefault(
            context, "AUDIO_MONITOR_ALARM_SOUND_ENABLE", true
        )
        val layoutSound = requireView().findViewById<SettingItemTextButton>(R.id.layout_sound)
        // The sound choice row is hidden while the alarm sound is off and comes back as soon as
        // that preference turns true.
        layoutSound.visibility = if (soundEnabled) View.VISIBLE else View.GONE

        /* sound name */
        var soundName = getString(R.string.setting_default_sound)
        if (AppUtils.hasPreference(context, "audio_monitor_alarm_ringtone_name")) {
            soundName = AppUtils.getStringPref(context, "audio_monitor_alarm_ringtone_name")
        }
        val ringtoneSound = requireView().findViewById<SettingItemTextButton>(R.id.layout_sound)
        ringtoneSound.setItemInfo(soundName)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<SettingItemTextButton>(R.id.layout_alarm_after).setOnClickListener(
            MultiClickListener(this, 23)
        )

        /* init sound alarm function */
        requireView().findViewById<SettingItemSwitchButton>(R.id.layout_alarm_sound).setSettingItemListener(this)
        requireView().findViewById<SettingItemSwitchButton>(R.id.layout_alarm_sound).setOnClickListener(
            app.diary.MultiClickListener(this, 14)
        )
        // A missing preference counts as enabled, the same default refreshAlarmSettings uses, so
        // the switch and the sound row agree on first launch.
        val soundEnabled = AppUtils.getBooleanPrefOrDefault(
            context, "AUDIO_MONITOR_ALARM_SOUND_ENABLE", true
        )
        requireView().findViewById<SettingItemSwitchButton>(R.id.layout_alarm_sound).setChecked(soundEnabled)
        requireView().findViewById<SettingItemTextButton>(R.id.layout_sound).setOnClickListener(
            ClickDispatcher(this, 17)
        )

        /* init vibrate alarm function */
        requireView().findViewById<SettingItemSwitchButton>(R.id.layout_vibrate)
            .setSettingItemListener(this)
        requireView().findViewById<SettingItemSwitchButton>(R.id.layout_vibrate).setOnClickListener {
        }

        val vibrate = AppUtils.getBooleanPrefOrDefault(
            context, "AUDIO_MONITOR_ALARM_VIBRATE", true
        )
        requireView().findViewById<SettingItemSwitchButton>(R.id.layout_vibrate).setChecked(vibrate)

        vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        // Any of the four alarm keys triggers a full redraw; other keys in the same preferences
        // are ignored.
        when (key) {
            "AUDIO_MONITOR_ALARM_SOUND_ENABLE",
            "audio_monitor_alarm_ringtone_name",
            "AUDIO_MONITOR_ALARM_DELAY",
            "AUDIO_MONITOR_ALARM_VIBRATE" -> refreshAlarmSettings()
        }
    }

    override fun onItemChecked(
        viewId: Int,
        value: Any?
    ) {
        // Both rows wired to this listener are switches, so the value is expected to be a Boolean;
        // anything else fails the cast.
        val booleanValue = value as Boolean
        when (viewId) {
            R.id.layout_alarm_sound -> AppUtils.saveBoolean(
                context,
                "AUDIO_MONITOR_ALARM_SOUND_ENABLE",
                booleanValue
            )

            R.id.layout_vibrate -> {
                AppUtils.saveBoolean(context, "AUDIO_MONITOR_ALARM_VIBRATE", booleanValue)
                // A 300 ms one-shot vibration at default strength gives instant feedback on
                // toggling vibrate, whether it was turned on or off.
                vibrator?.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE)
            )}

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialToolbar>(R.id.top_appbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns null when the fragment has no view yet or no longer has one.
     */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)

    override fun onStart() {
        super.onStart()
        // Registered here and removed in onStop, so updates arrive only while the fragment is
        // started and its view exists, as requireView in refreshAlarmSettings needs.
        AppUtils.getPrefs(context)
            .registerOnSharedPreferenceChangeListener(this)

        // Redraws once on start, since changes made while stopped were not delivered.
        refreshAlarmSettings()
    }

    override fun onStop() {
        super.onStop()
        AppUtils.getPrefs(context)
            .unregisterOnSharedPreferenceChangeListener(this)
    }
}
