/*
 * Copies the fragment's selected channel list onto its fourteen notification switches, checking
 * each switch whose event type value is in the list and unchecking the rest. Each switch is looked
 * up by view id and cast to SettingItemSwitchButton, so a view of another type there makes the
 * cast throw. The load runs only while the fragment is resumed, so a call made earlier changes
 * nothing and must be repeated after resume.
 */
package app.settings

import com.teltavio.lollipop.R
import com.teltavio.lollipop.usersettings.NotificationChannelFragment
import com.teltavio.lollipop.widget.SettingItemSwitchButton
import com.teltavio.lollipop.usersettings.EventType

/**
 * Switches and event types do not all pair by name: channel_air reads TVOC,
 * channel_setting_changed reads DEVICE_CONF, channel_permission_changed reads FRIEND,
 * channel_breath_normal reads ONLINE and channel_general reads APP.
 */
class ChannelStateLoader(private val fragment: NotificationChannelFragment) {
    /**
     * Membership is tested once per switch, so duplicate values change nothing and values matching
     * none of these event types are ignored.
     */
    fun load() {
        // When not resumed it returns at once, and every switch keeps whatever state it had
        // before.
        if (!fragment.isResumed) {
            return
        }

        (fragment.findCachedViewById(R.id.channel_crying) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(EventType.CRYING.value))

        (fragment.findCachedViewById(R.id.channel_crossing) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(EventType.CROSSING.value))

        (fragment.findCachedViewById(R.id.channel_noise) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(EventType.NOISE.value))

        (fragment.findCachedViewById(R.id.channel_temperature) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(EventType.TEMPERATURE.value))

        (fragment.findCachedViewById(R.id.channel_air) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(EventType.TVOC.value))

        (fragment.findCachedViewById(R.id.channel_humidity) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(EventType.HUMIDITY.value))

        (fragment.findCachedViewById(R.id.channel_setting_changed) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(EventType.DEVICE_CONF.value))

        (fragment.findCachedViewById(R.id.channel_permission_changed) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(EventType.FRIEND.value))

        (fragment.findCachedViewById(R.id.channel_red_warning) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(EventType.RED_ALERT.value))

        (fragment.findCachedViewById(R.id.channel_breath_normal) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(EventType.ONLINE.value))

        (fragment.findCachedViewById(R.id.channel_new_features) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(EventType.APP_NEWS.value))

        (fragment.findCachedViewById(R.id.channel_promotion) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(EventType.PROMOTION.value))

        (fragment.findCachedViewById(R.id.channel_video_summary) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(EventType.VIDEO_SUMMARY.value))

        (fragment.findCachedViewById(R.id.channel_general) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(EventType.APP.value))
    }
}
