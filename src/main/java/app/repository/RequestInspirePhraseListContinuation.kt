package app.repository

import apiresult.ApiResult
import com.teltavio.lollipop.data.InspirePhraseResponse

/**
 * A null cursoredResource asks for the first page, with no updatedAt bound.
 */
internal suspend fun FamilyCompanionRepository.requestInspirePhraseList(
    cursoredResource: String?,
): ApiResult<InspirePhraseResponse> {
  return api.getInspirePhrases(
      buildUpdatedAtQuery(null, cursoredResource).toString(), "updatedAt", 1000
  )
}
