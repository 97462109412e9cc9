/*
 * Handles the result of a ParseResultCallback request made for the user settings screen. A failure
 * re-reads the user to refresh the email row and shows a long retry snackbar on the settings
 * layout. A success wipes app data and then restarts the app at the start page.
 */
package com.teltavio.lollipop.usersettings

import android.content.Intent
import androidx.constraintlayout.widget.ConstraintLayout
import app.api.ParseResultCallback
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.activity.StartPageActivity
import com.google.android.material.snackbar.Snackbar
import app.media.AppUtils
import app.network.ApiException

class UpdateListener(
    private val activity: UserSettingActivity
) : ParseResultCallback {
    override fun onFailure(requestTag: String?, error: ApiException?) {
        UserSettingActivity.refreshOnUiThread(activity)
        Snackbar.make(
            activity.findViewById<ConstraintLayout>(
                R.id.constraintlayout_user_setting
            ),
            R.string.shared_failure_try_again,
            Snackbar.LENGTH_LONG,
        ).show()
    }

    override fun onSuccess(requestTag: String?, response: Any?) {
        // The restart runs only in clearAppData's completion block. The two flags start
        // StartPageActivity as the root of a fresh task, with nothing left to navigate back to.
        AppUtils.clearAppData(activity) {
            val intent = Intent(activity, StartPageActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
