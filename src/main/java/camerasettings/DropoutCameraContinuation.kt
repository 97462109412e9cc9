/*
 * Finds the shared-user row that links this camera to the current user, deletes it through the
 * repository, and reports the result through the view model's flags.
 */
package camerasettings

import com.teltavio.lollipop.provider.LollipopContent

internal suspend fun CameraSettingViewModel.dropoutCamera() {
    val uid = cameraUid
    val cr = settingsRepository.contentResolver
    var shareUserUid: String?
    cr.query(
        LollipopContent.SharedUser.SHARED_USER_URI, LollipopContent.SharedUser.COLUMNS,
        "camera_uid=? and shared_user_uid=?",
        arrayOf(
            uid,
            settingsRepository.localStore.currentUser?.objectId
        ),
        null
    )
        .use { cursor ->
            shareUserUid = if (cursor?.moveToFirst() == true) {
                cursor.getString(cursor.getColumnIndex("uid"))
            } else {
                null
            }
        }
    try {
        // If no row matches, nothing is deleted, but deleteSucceeded is still set to true.
        shareUserUid?.let { settingsRepository.deleteSharedUser(it) }
        deleteSucceeded.value = true
    } catch (e: Exception) {
        refreshFailed.value = true
    } finally {
        // This runs on both success and failure.
        deleteInProgress.value = true
    }
}
