package app.repository

import okhttp3.ResponseBody

/**
 * Hands the delete to the API and returns its raw response.
 */
internal suspend fun FamilyCompanionRepository.deleteFamilyDiary(objectId: String): zk.b0_2<ResponseBody> {
    return api.deleteFamilyDiary(objectId)
}
