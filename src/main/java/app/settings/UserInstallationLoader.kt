/*
 * Fetches the user's installations on the IO dispatcher and, on success, rebuilds the activity's
 * list in place: a header, this device's entries, a second header, then all others. It records two
 * positions derived from this device's entry count and submits the list; on any non-success result
 * the list is left as it was, and the dialog is dismissed either way.
 */
package app.settings

import apiresult.ApiResult
import mapping.SignalStateMapper
import com.teltavio.lollipop.R
import com.teltavio.lollipop.apis.response.UserInstallationListResponse
import com.teltavio.lollipop.usersettings.SessionManagerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UserInstallationLoader(private val activity: SessionManagerActivity) {
    suspend fun load() {
        val result = withContext(Dispatchers.IO) {
            activity.sessionRepository.getUserInstallations()
        }
        if (result is ApiResult.Success) {
            activity.installations.clear()
            // The map key becomes the installation id, and the response's sessionId is stored as
            // deviceName, which SessionRemover later passes to deleteSession.
            for ((installationId, userInstallation) in (result.data as UserInstallationListResponse).installationMap) {
                val item = SessionManagerActivity.InstallationInfo(installationId)
                item.deviceModel = userInstallation.model
                item.deviceName = userInstallation.sessionId
                item.lastActiveTime = userInstallation.updatedAt
                // An empty location string is replaced by the localized unknown label.
                val location = userInstallation.location.ifEmpty { activity.getString(R.string.unknown) }
                item.appVersion = location
                activity.installations.add(item)
            }

            // group installations into this device and the other devices
            val myInstallationItems = ArrayList<SessionManagerActivity.InstallationInfo>()
            val otherInstallationItems: MutableList<SessionManagerActivity.InstallationInfo> = ArrayList()
            for (item in activity.installations) {
                // the installation with the same installationId is my session
                val myInstallationId = activity.installationId
                // A null installationId on the activity matches nothing, so every entry then goes
                // under the other-devices header.
                if (myInstallationId != null && myInstallationId == item.mInstallationId) {
                    myInstallationItems.add(item)
                } else {
                    otherInstallationItems.add(item)
                }
            }
            // add item header for myDevices
            activity.installations.clear()
            // Headers are InstallationInfo entries with an empty id, with osVersion holding the
            // section title.
            SessionManagerActivity.InstallationInfo("").also { myHeader ->
                myHeader.status = SignalStateMapper.ordinal(1)
                myHeader.osVersion = activity.getString(R.string.setting_session_manager_my_device)
                activity.installations.add(myHeader)
            }
            activity.installations.addAll(myInstallationItems)

            // add item header for other devices
            SessionManagerActivity.InstallationInfo("").also { otherHeader ->
                otherHeader.status = SignalStateMapper.ordinal(1)
                otherHeader.osVersion = activity.getString(R.string.setting_session_manager_other_device)
                activity.installations.add(otherHeader)
            }
            activity.installations.addAll(otherInstallationItems)
            // The header sits at 0 and this device's n entries at 1..n, so this is the index of
            // the last one; with n = 1 it is 1 and pendingPosition is 3.
            activity.lastSelectedPosition = myInstallationItems.size
            // index of the first item below the second header
            activity.pendingPosition = myInstallationItems.size + 2
            activity.sessionAdapter.submitList(activity.installations)
        }
        activity.progressDialog?.dismiss()
        activity.progressDialog = null
    }

}
