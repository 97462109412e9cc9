/*
 * Maps each saved phrase to its database entity and inserts them all, returning insertAll's Long
 * list.
 */
package app.repository

import com.teltavio.lollipop.data.UserSavedPhrase

suspend fun FamilyCompanionRepository.insertUserSavedPhrases(
    userSavedPhraseList: List<UserSavedPhrase>
): List<Long> {
    return savedPhraseDao.insertAll(userSavedPhraseList.map { it.toDbEntity() })
}
