/*
 * Deletes a baby through the repository, returning true only for ApiResult.Success.
 */
package viewmodel2

import apiresult.ApiResult
import app.baby.ui.BabyRemovalViewModel

suspend fun BabyRemovalViewModel.deleteBaby(babyId: String): Boolean {
    return when (babyRepository.deleteBaby(babyId)) {
        is ApiResult.Success -> true
        else -> false
    }
}
