package app.repository

import apiresult.ApiResult

/**
 * A null cursoredResource is passed on unchanged to fetchInspirePhrasePage.
 */
internal suspend fun FamilyCompanionRepository.requestInspirePhraseList(
    cursoredResource: String?,
): ApiResult<InspirePhraseListResponse> {
  return fetchInspirePhrasePage(
      cursoredResource = cursoredResource,
  )
}
