/*
 * Pushes the fragment's selected channels to its repository; when that update reports failure, it
 * reloads the channels and shows a failure toast.
 */
package app.settings

import android.widget.Toast
import com.teltavio.lollipop.R
import com.teltavio.lollipop.usersettings.NotificationChannelFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChannelSettingsSaver(private val fragment: NotificationChannelFragment) {
    suspend fun save() {
        val success = fragment.repository.updateChannels(fragment.selectedChannels)
        if (!success) {
            fragment.refreshChannels()
            // Toasts must be created on the main thread, and save is a suspend function that may
            // run elsewhere, so it switches dispatcher before touching UI.
            withContext(Dispatchers.Main) {
                fragment.context?.let { context ->
                    Toast.makeText(
                        context,
                        fragment.getString(R.string.failed_to_fetch_data),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
