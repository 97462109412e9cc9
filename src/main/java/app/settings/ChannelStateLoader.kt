package app.settings

import com.teltavio.lollipop.R
import com.teltavio.lollipop.usersettings.NotificationChannelFragment
import com.teltavio.lollipop.widget.SettingItemSwitchButton
import com.google.android.play.core.appupdate.d_2

/**
 * Mirrors fragment.selectedChannels onto the fourteen channel switches, one lookup per row, keyed
 * by a value built from primaryUser.
 */
class ChannelStateLoader(private val fragment: NotificationChannelFragment) {
    fun load() {
        // Does nothing unless the fragment is resumed. Each lookup below is cast to a non-null
        // switch, and that cast throws if the view is missing.
        if (!fragment.isResumed) {
            return
        }

        (fragment.findCachedViewById(R.id.channel_crying) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(d_2.M(fragment.primaryUser)))

        (fragment.findCachedViewById(R.id.channel_crossing) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(d_2.L(fragment.primaryUser)))

        (fragment.findCachedViewById(R.id.channel_noise) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(d_2.T(fragment.primaryUser)))

        (fragment.findCachedViewById(R.id.channel_temperature) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(d_2.X(fragment.primaryUser)))

        (fragment.findCachedViewById(R.id.channel_air) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(d_2.E(fragment.primaryUser)))

        (fragment.findCachedViewById(R.id.channel_humidity) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(d_2.P(fragment.primaryUser)))

        (fragment.findCachedViewById(R.id.channel_setting_changed) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(d_2.H(fragment.primaryUser)))

        (fragment.findCachedViewById(R.id.channel_permission_changed) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(d_2.V(fragment.primaryUser)))

        (fragment.findCachedViewById(R.id.channel_red_warning) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(d_2.G(fragment.primaryUser)))

        (fragment.findCachedViewById(R.id.channel_breath_normal) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(d_2.F(fragment.primaryUser)))

        (fragment.findCachedViewById(R.id.channel_new_features) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(d_2.S(fragment.primaryUser)))

        (fragment.findCachedViewById(R.id.channel_promotion) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(d_2.W(fragment.primaryUser)))

        (fragment.findCachedViewById(R.id.channel_video_summary) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(d_2.Y(fragment.primaryUser)))

        (fragment.findCachedViewById(R.id.channel_general) as SettingItemSwitchButton)
            .setChecked(fragment.selectedChannels.contains(d_2.O(fragment.primaryUser)))
    }
}
