/*
 * Creates a baby for the current user, sending the date as the due day when the tracker marks it
 * expired and as the birthday otherwise. It then refreshes and returns the new object id.
 */
package viewmodel2

import app.media.DateTracker
import apiresult.ApiResult

suspend fun MideNixViewModel.createBaby(babyBirthdayConverter: DateTracker, gender: Int, name: String, pictureFile: String): String {
    val ownerId = session.currentUser?.objectId ?: ""
    val response = if(babyBirthdayConverter.isExpired)
        repository.createBaby(
            ownerId,
            birthday = "",
            dueDay = babyBirthdayConverter.serverDate,
            gender = gender,
            cameraId = "",
            name = name,
            pictureFile = pictureFile
        )
    else
        repository.createBaby(
            ownerId,
            birthday = babyBirthdayConverter.serverDate,
            dueDay = "",
            gender = gender,
            cameraId = "",
            name = name,
            pictureFile = pictureFile
        )
    // The refresh runs even on failure; any non-Success result returns an empty string, which
    // saveBaby treats as failure.
    refreshBaby()
    return when (response) {
        is ApiResult.Success -> response.data.result.objectId
        else -> ""
    }
}
