/*
 * Applies edited fields to the loaded baby object in place and sends it through the baby
 * repository. It returns the repository result, or null when no baby is loaded. A null name,
 * gender or URL leaves that field unchanged.
 */
package app.melvavex

import com.teltavio.lollipop.data.Baby
import apiresult.ApiResult
import okhttp3.ResponseBody
import java.util.Calendar

suspend fun BabyInfoViewModel.updateBaby(
    name: String?,
    gender: Int?,
    url: String?,
    birthdayMilliseconds: Long
): ApiResult<ResponseBody>? {
    val baby = babyLiveData.value ?: return null

    if (name != null) {
        baby.babyName = name
    }
    if (gender != null) {
        @Suppress("UNUSED_VALUE")
        baby.babyGender = gender
    }
    if (url != null) {
        @Suppress("UNUSED_VALUE")
        baby.babyPictureFile = Baby.BabyPictureFile(url)
    }
    // A date in the future is stored as the due day
    if (birthdayMilliseconds > Calendar.getInstance().timeInMillis) {
        // Only one of due day and birthday is kept, and the other is cleared to empty.
        baby.babyDueDay = BabyInfoViewModel.formatMillisAsDate(this, birthdayMilliseconds)
        baby.babyBirthday = ""
    } else {
        baby.babyBirthday = BabyInfoViewModel.formatMillisAsDate(this, birthdayMilliseconds)
        baby.babyDueDay = ""
    }

    return babyRepository.updateBaby(baby)
}
