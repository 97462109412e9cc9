/*
 * Creates a baby for the main user, putting the formatted birthday into one of two date slots.
 */
package app.melvavex

import apiresult.ApiResult
import com.teltavio.lollipop.data.CreateBabyResponse
import java.util.Calendar

suspend fun BabyInfoViewModel.createBabyCoroutine(
    birthdayMilliseconds: Long,
    gender: Int,
    name: String,
    cameraId: String,
    pictureFile: String
): ApiResult<CreateBabyResponse> {
    val user = userRepository.loadMainUser()
    // With no main user loaded, an empty user id is sent.
    val userId = user?.objectId ?: ""
    val createTimeMillis = Calendar.getInstance().timeInMillis
    // A birthday later than now goes into the second date argument with the first left empty; any
    // other birthday goes into the first.
    return if (birthdayMilliseconds > createTimeMillis) {
        babyRepository.createBaby(
            userId,
            "",
            BabyInfoViewModel.formatMillisAsDate(this, birthdayMilliseconds),
            gender,
            name,
            cameraId,
            pictureFile
        )
    } else {
        babyRepository.createBaby(
            userId,
            BabyInfoViewModel.formatMillisAsDate(this, birthdayMilliseconds),
            "",
            gender,
            name,
            cameraId,
            pictureFile
        )
    }
}
