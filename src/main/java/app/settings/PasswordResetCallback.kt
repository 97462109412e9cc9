/*
 * Reports a password reset request's outcome on the user settings screen. A transport failure or
 * an error parsed from the JSON result shows a long sync-failure snackbar; otherwise a one-button
 * message dialog confirms the reset.
 */
package app.settings

import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavio.lollipop.R
import com.teltavio.lollipop.usersettings.UserSettingActivity
import com.google.android.material.snackbar.Snackbar
import app.network.ApiException
import app.api.ParseJsonUtils
import app.api.ParseResultCallback
import dialog.MsgDialogFragment
import org.json.JSONObject

class PasswordResetCallback(private val activity: UserSettingActivity):ParseResultCallback {
    override fun onFailure(apiType: String, error: ApiException) {
        Snackbar.make(
            activity.findViewById<ConstraintLayout>(R.id.constraintlayout_user_setting),
            R.string.sync_streaming_server_fail,
            Snackbar.LENGTH_LONG
        ).show()
    }

    override fun onSuccess(apiType: String, result: Any) {
        // The result is cast to a nullable JSONObject, so any other type throws a
        // ClassCastException here.
        val error = ParseJsonUtils.parseError(result as JSONObject?)
        if(null != error){
            Snackbar.make(
                activity.findViewById<ConstraintLayout>(R.id.constraintlayout_user_setting),
                R.string.sync_streaming_server_fail,
                Snackbar.LENGTH_LONG
            ).show()
            return
        }

        // The tag lookup keeps a second success callback from stacking another dialog while one
        // with the same tag is still attached.
        if (null == activity.supportFragmentManager.findFragmentByTag(TAG_DIALOG_PASSWORD_RESET_SUCCEED)) {
            val msgDialog = MsgDialogFragment.newInstance(
                TAG_DIALOG_PASSWORD_RESET_SUCCEED,
                activity.getString(R.string.password_reset_callback_text),
                null,
                activity.getString(R.string.dialog_ok)
            )
            msgDialog.show(activity.supportFragmentManager, TAG_DIALOG_PASSWORD_RESET_SUCCEED)
        }
    }

    companion object{
        const val TAG_DIALOG_PASSWORD_RESET_SUCCEED = "tag_dialog_password_reset_succeed"

    }
}
