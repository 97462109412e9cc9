/*
 * Requests at most 1000 family diaries for one camera, sorted by "-createdAt", with the
 * repository's updated-at query built with a null second argument.
 */
package app.repository

import com.teltavio.lollipop.data.FamilyDiaryResponse

internal class FamilyDiaryFetcher(private val repository: FamilyCompanionRepository, private val cameraId: String) {

    suspend operator fun invoke(): retrofit2.Response<FamilyDiaryResponse> {
        var query = repository.buildUpdatedAtQuery(cameraId, null).toString()
        return repository.api.getFamilyDiaries(query, "-createdAt", 1000)
    }
}
