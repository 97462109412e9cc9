/*
 * Fetches the remote installation and mirrors its do-not-disturb window into app preferences,
 * enabling the window only when both ends are set.
 */
package app.settings

import app.media.AppUtils
import com.teltavio.lollipop.usersettings.NotificationSettingFragment

class InstallationDndLoader(private val fragment: NotificationSettingFragment) {
    suspend fun load() {
        // A null fetch returns early and leaves the stored preferences untouched.
        val user = fragment.settingsRepository.fetchRemoteInstallation() ?: return
        val start = user.disturbFrom
        val end = user.disturbTo
        // If either end is -1, only the enable flag is cleared, and the previously stored from/to
        // values remain.
        if (start != -1L && end != -1L) {
            AppUtils.saveBoolean(fragment.appContext, "do_not_disturb_enable", true)
            AppUtils.saveLong(fragment.appContext, "do_not_disturb_from_second", start)
            AppUtils.saveLong(fragment.appContext, "do_not_disturb_to_second", end)
        } else {
            AppUtils.saveBoolean(fragment.appContext, "do_not_disturb_enable", false)
        }
    }
}
