/*
 * Shows a short failed-to-fetch toast for the fragment, but only while it has a context.
 */
package app.settings

import android.content.Context
import android.widget.Toast
import com.teltavio.lollipop.R
import com.teltavio.lollipop.usersettings.NotificationChannelFragment

class ChannelFetchErrorToast(private val fragment: NotificationChannelFragment) {
    /**
     * Returns the context the toast used, or null when nothing was shown.
     */
    fun show(): Context? = fragment.context?.also { context ->
        Toast.makeText(context, fragment.getString(R.string.failed_to_fetch_data), Toast.LENGTH_SHORT)
            .show()
    }
}
