/*
 * Shows one switch per notification event type and keeps selectedChannels, a list of type value
 * strings, in step with the server. onStart and every switch click end in refreshChannels, which
 * fetches the remote installation, replaces the list with its channels and sets every switch from
 * it on the main thread. A click flips one type locally, sends a copy of the whole list through
 * repository.updateChannels on an IO coroutine, then refreshes, so the switches show what the
 * server returned rather than the local toggle.
 */
package com.teltavio.lollipop.usersettings

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import logging.AppLogger
import app.manager.ParsePrimaryUserManager
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.ui.activity.StartPageActivity
import com.teltavio.lollipop.ui.customview.LollipopToolbar
import com.teltavio.lollipop.widget.SettingItemSwitchButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class NotificationChannelFragment : Fragment(R.layout.fragment_notification_channels) {

    val repository: ParsePrimaryUserManager by inject()
    var primaryUser: ParsePrimaryUser? = null
    /**
     * Changed only on the main thread, by toggleChannel and inside refreshChannels' main-thread
     * block; each refresh replaces it entirely.
     */
    var selectedChannels = ArrayList<String>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The user is read once, on attach. If there is none, the start page is launched and
        // primaryUser stays null.
        val user = repository.currentUser
        if (user == null) {
            AppLogger.log("[NotificationChannelFragment] ParsePrimaryUser is null")
            startActivity(StartPageActivity.launcher.createIntent(requireContext()))
        } else {
            primaryUser = user
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads the switches on every start; the coroutine belongs to the view lifecycle and is
        // cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            refreshChannels()
        }
    }

    /**
     * Removes the type if present (only its first occurrence), otherwise appends it. Example: a
     * list holding the CRYING value plus a click on noise gives the CRYING and NOISE values, and
     * both are sent.
     */
    private fun toggleChannel(channel: String) {
        if (selectedChannels.contains(channel)) {
            selectedChannels.remove(channel)
        } else {
            selectedChannels.add(channel)
        }

        // The whole current list is sent, not just the one change; the switches are then re-read.
        val channelsToSend = ArrayList(selectedChannels)
        // The copy is what gets sent, so clicks on the main thread do not change the list while it
        // is in flight; refreshChannels then runs in this same IO coroutine after the update.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            repository.updateChannels(channelsToSend)
            refreshChannels()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<LollipopToolbar>(R.id.notification_setting_toolbar).setLeftButtonOnClickListener {
            requireActivity().onBackPressed()
        }

        // Several ids differ from their type (air to TVOC, setting changed to DEVICE_CONF,
        // permission changed to FRIEND, breath normal to ONLINE, general to APP); refreshChannels
        // must use the same pairs, or a switch shows another type's state.
        requireView().findViewById<SettingItemSwitchButton>(R.id.channel_crying).setOnClickListener {
            toggleChannel(EventType.CRYING.value)
        }

        requireView().findViewById<SettingItemSwitchButton>(R.id.channel_crossing).setOnClickListener {
            toggleChannel(EventType.CROSSING.value)
        }

        requireView().findViewById<SettingItemSwitchButton>(R.id.channel_noise).setOnClickListener {
            toggleChannel(EventType.NOISE.value)
        }

        requireView().findViewById<SettingItemSwitchButton>(R.id.channel_temperature).setOnClickListener {
            toggleChannel(EventType.TEMPERATURE.value)
        }

        requireView().findViewById<SettingItemSwitchButton>(R.id.channel_air).setOnClickListener {
            toggleChannel(EventType.TVOC.value)
        }

        requireView().findViewById<SettingItemSwitchButton>(R.id.channel_humidity).setOnClickListener {
            toggleChannel(EventType.HUMIDITY.value)
        }

        requireView().findViewById<SettingItemSwitchButton>(R.id.channel_setting_changed).setOnClickListener {
            toggleChannel(EventType.DEVICE_CONF.value)
        }

        requireView().findViewById<SettingItemSwitchButton>(R.id.channel_permission_changed).setOnClickListener {
            toggleChannel(EventType.FRIEND.value)
        }

        requireView().findViewById<SettingItemSwitchButton>(R.id.channel_red_warning).setOnClickListener {
            toggleChannel(EventType.RED_ALERT.value)
        }

        requireView().findViewById<SettingItemSwitchButton>(R.id.channel_breath_normal).setOnClickListener {
            toggleChannel(EventType.ONLINE.value)
        }

        requireView().findViewById<SettingItemSwitchButton>(R.id.channel_new_features).setOnClickListener {
            toggleChannel(EventType.APP_NEWS.value)
        }

        requireView().findViewById<SettingItemSwitchButton>(R.id.channel_promotion).setOnClickListener {
            toggleChannel(EventType.PROMOTION.value)
        }

        requireView().findViewById<SettingItemSwitchButton>(R.id.channel_video_summary).setOnClickListener {
            toggleChannel(EventType.VIDEO_SUMMARY.value)
        }

        requireView().findViewById<SettingItemSwitchButton>(R.id.channel_general).setOnClickListener {
            toggleChannel(EventType.APP.value)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Null before the view exists or after it is destroyed.
     */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)

    /**
     * The fetch runs on the caller's dispatcher, the main one from onStart and IO from
     * toggleChannel; requireView throws if the view is gone when the main-thread block runs.
     */
    suspend fun refreshChannels() {
        val installation = repository.fetchRemoteInstallation()
        if (installation != null) {
            // Switch states are updated on the main thread
            withContext(Dispatchers.Main) {
                // Local toggles are discarded in favour of the server list. Example: local CRYING
                // and NOISE with server CRYING leaves only the crying switch on.
                selectedChannels.clear()
                selectedChannels.addAll(installation.channels)
                val root = requireView()
                root.findViewById<SettingItemSwitchButton>(R.id.channel_crying).setChecked(selectedChannels.contains(EventType.CRYING.value))
                root.findViewById<SettingItemSwitchButton>(R.id.channel_crossing).setChecked(selectedChannels.contains(EventType.CROSSING.value))
                root.findViewById<SettingItemSwitchButton>(R.id.channel_noise).setChecked(selectedChannels.contains(EventType.NOISE.value))
                root.findViewById<SettingItemSwitchButton>(R.id.channel_temperature).setChecked(selectedChannels.contains(EventType.TEMPERATURE.value))
                root.findViewById<SettingItemSwitchButton>(R.id.channel_air).setChecked(selectedChannels.contains(EventType.TVOC.value))
                root.findViewById<SettingItemSwitchButton>(R.id.channel_humidity).setChecked(selectedChannels.contains(EventType.HUMIDITY.value))
                root.findViewById<SettingItemSwitchButton>(R.id.channel_setting_changed).setChecked(selectedChannels.contains(EventType.DEVICE_CONF.value))
                root.findViewById<SettingItemSwitchButton>(R.id.channel_permission_changed).setChecked(selectedChannels.contains(EventType.FRIEND.value))
                root.findViewById<SettingItemSwitchButton>(R.id.channel_red_warning).setChecked(selectedChannels.contains(EventType.RED_ALERT.value))
                root.findViewById<SettingItemSwitchButton>(R.id.channel_breath_normal).setChecked(selectedChannels.contains(EventType.ONLINE.value))
                root.findViewById<SettingItemSwitchButton>(R.id.channel_new_features).setChecked(selectedChannels.contains(EventType.APP_NEWS.value))
                root.findViewById<SettingItemSwitchButton>(R.id.channel_promotion).setChecked(selectedChannels.contains(EventType.PROMOTION.value))
                root.findViewById<SettingItemSwitchButton>(R.id.channel_video_summary).setChecked(selectedChannels.contains(EventType.VIDEO_SUMMARY.value))
                root.findViewById<SettingItemSwitchButton>(R.id.channel_general).setChecked(selectedChannels.contains(EventType.APP.value))
            }
        } else {
            // The list and switches stay as they were, so a toggle that was not confirmed remains
            // in selectedChannels.
            withContext(Dispatchers.Main) {
                Toast.makeText(requireContext(), R.string.network_error, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
