/*
 * Suspending extension that passes the request to the repository's api and returns its ApiResult
 * unchanged.
 */
package app.repository

import apiresult.ApiResult
import com.teltavio.lollipop.data.DiaryCreationRequest
import com.teltavio.lollipop.data.DiaryCreationResponse

internal suspend fun FamilyCompanionRepository.createDiary(request: DiaryCreationRequest): ApiResult<DiaryCreationResponse> {
    return api.createDiary(request)
}
