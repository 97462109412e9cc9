/*
 * Reads the saved phrases for one camera, user and family role from the local DAO and unwraps each
 * row to its UserSavedPhrase. The private class is reached only through the extension function on
 * FamilyCompanionRepository.
 */
package app.repository

import com.teltavio.lollipop.data.FamilyRole
import com.teltavio.lollipop.data.UserSavedPhrase

private class GetUserSavedPhraseListLambda(private val repository: FamilyCompanionRepository, private val cameraId: String, private val userId: String, private val familyRole: FamilyRole) {
    suspend fun invoke(): List<UserSavedPhrase> {
        return repository.savedPhraseDao.loadAllBy(cameraId, userId, familyRole).map { s -> s.userSavedPhrase }
    }
}

suspend fun FamilyCompanionRepository.getUserSavedPhraseList(cameraId: String, userId: String, familyRole: FamilyRole) =
    GetUserSavedPhraseListLambda(this, cameraId, userId, familyRole).invoke()
