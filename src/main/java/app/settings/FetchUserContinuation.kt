/*
 * Fetches the remote user through the activity's view model and binds it to the screen unless the
 * activity is already destroyed. A null result shows a short sync-failure snackbar instead.
 */
package app.settings

import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.usersettings.UserSettingActivity
import com.teltavio.lollipop.usersettings.UserSettingActivity.Companion.bindUser
import com.google.android.material.snackbar.Snackbar

suspend fun fetchUserContinuation(activity: UserSettingActivity) {
    val userVM = activity.userViewModel
    val user: ParsePrimaryUser? = userVM.fetchRemoteUser()
    if (null != user) {
        if (!activity.isDestroyed) {
            bindUser(activity, user)
        }
    } else {
        Snackbar.make(
            activity.findViewById<ConstraintLayout>(R.id.constraintlayout_user_setting),
            R.string.sync_streaming_server_fail,
            Snackbar.LENGTH_SHORT
        ).show()
    }
}
