/*
 * Suspending entry point that asks the given fragment to reload its channels.
 */
package app.settings

import com.teltavio.lollipop.usersettings.NotificationChannelFragment

suspend fun fetchChannelsContinuation(fragment: NotificationChannelFragment) {
    fragment.refreshChannels()
}
