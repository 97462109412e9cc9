/*
 * Forwards deletion by objectId to the api and returns the raw Retrofit response.
 */
package app.repository

import okhttp3.ResponseBody

internal suspend fun FamilyCompanionRepository.deleteFamilyDiary(objectId: String): retrofit2.Response<ResponseBody> {
    return api.deleteFamilyDiary(objectId)
}
