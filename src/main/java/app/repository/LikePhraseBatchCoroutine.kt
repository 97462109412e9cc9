/*
 * Forwards a batch like-phrase request to the repository's api and returns its ApiResult without
 * mapping it.
 */
package app.repository

import apiresult.ApiResult
import com.teltavio.lollipop.data.LikePhraseBatchRequest
import com.teltavio.lollipop.data.LikePhraseBatchResponse

internal suspend fun FamilyCompanionRepository.like(
    body: LikePhraseBatchRequest
): ApiResult<LikePhraseBatchResponse> {
  return api.batchLikePhrase(
      body = body,
  )
}
