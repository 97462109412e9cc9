package viewmodel2

import apiresult.ApiResult

/**
 * Only ApiResult.Success gives true. Any other result gives false.
 */
suspend fun BabyRemovalViewModel.deleteBaby(babyId: String): Boolean {
    return when (repository.deleteBaby(babyId)) {
        is ApiResult.Success -> true
        else -> false
    }
}
