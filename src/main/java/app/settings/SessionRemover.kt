/*
 * Deletes one session on the IO dispatcher, using the installation's deviceName as the id, and on
 * success removes that installation from the activity's list and tells the session adapter that
 * the row at itemPosition is gone.
 */
package app.settings

import android.util.Log
import apiresult.ApiResult
import com.teltavio.lollipop.usersettings.SessionManagerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SessionRemover(
    private val info: SessionManagerActivity.InstallationInfo,
    private val activity: SessionManagerActivity,
    private val itemPosition: Int
) {

    suspend fun remove() {
        val sessionId = info.deviceName
        // A null deviceName skips the request entirely.
        if (sessionId != null) {
            val result = withContext(Dispatchers.IO) {
                activity.sessionRepository.deleteSession(sessionId)
            }
            when (result) {
                is ApiResult.Success -> {
                    activity.installations.remove(info)
                    activity.sessionAdapter.notifyItemRangeRemoved(itemPosition, 1)
                }
                is ApiResult.Error<*> -> Log.d(activity.logTag, "[removeSession]: error = ${result.exception?.message}")
                is ApiResult.Loading -> {}
            }
        }
        // Reached after success, error, Loading or a null id, so the progress dialog closes in
        // each of these cases.
        activity.progressDialog?.dismiss()
        activity.progressDialog = null
    }

}
