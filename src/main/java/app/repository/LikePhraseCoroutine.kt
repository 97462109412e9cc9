/*
 * Builds a like-phrase request, sending the family role as its server-side value, and returns the
 * API result unchanged.
 */
package app.repository

import apiresult.ApiResult
import com.teltavio.lollipop.data.FamilyRole
import com.teltavio.lollipop.data.LikePhraseRequest
import com.teltavio.lollipop.data.LikePhraseResponse

suspend fun FamilyCompanionRepository.likePhrase(
    phraseId: String,
    cameraId: String,
    userId: String,
    familyRole: FamilyRole,
    likeMark: Boolean,
    savedAt: Long
): ApiResult<LikePhraseResponse> {
    // The argument order must match LikePhraseRequest's constructor; savedAt is passed through as
    // given.
    val req = LikePhraseRequest(phraseId, cameraId, userId, familyRole.serverRole, likeMark, savedAt)
    return api.likePhrase(req)
}
