/*
 * Applies edits to the currently loaded baby in place and sends it to the repository. If the
 * result is not Success, it restores all five fields it may have changed, so the in-memory baby
 * keeps its previous values.
 */
package viewmodel2

import app.media.DateTracker
import apiresult.ApiResult
import com.teltavio.lollipop.data.Baby

suspend fun MideNixViewModel.updateBaby(name: String? = null, babyBirthdayConverter: DateTracker, gender: Int? = null, url: String? = null): Boolean {
    babyBirthdayConverter.serverDateFormat
    // Returns false without any repository call when no baby has been loaded.
    val updatedBaby = baby.value ?: return false
    val oldName = updatedBaby.babyName
    val oldGender = updatedBaby.babyGender
    val oldPictureFile = updatedBaby.babyPictureFile
    val oldDueDay = updatedBaby.babyDueDay
    val oldBirthday = updatedBaby.babyBirthday
    name?.let { updatedBaby.babyName = it }
    gender?.let { updatedBaby.babyGender = it }
    url?.let { updatedBaby.babyPictureFile = Baby.BabyPictureFile(it) }
    // Exactly one of due day and birthday holds the date; the other is cleared.
    if (babyBirthdayConverter.isExpired) {
        updatedBaby.babyDueDay = babyBirthdayConverter.serverDate
        updatedBaby.babyBirthday = ""
    } else {
        updatedBaby.babyBirthday = babyBirthdayConverter.serverDate
        updatedBaby.babyDueDay = ""
    }
    val result = repository.updateBaby(updatedBaby)
    if (result !is ApiResult.Success) {
        updatedBaby.babyName = oldName
        updatedBaby.babyGender = oldGender
        updatedBaby.babyPictureFile = oldPictureFile
        updatedBaby.babyDueDay = oldDueDay
        updatedBaby.babyBirthday = oldBirthday
    }
    refreshBaby()
    return (result is ApiResult.Success)
}
