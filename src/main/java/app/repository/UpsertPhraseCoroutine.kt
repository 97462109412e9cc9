/*
 * Converts a saved phrase to its database entity and upserts it through the DAO; the extension
 * function lets a repository call this directly.
 */
package app.repository

import com.teltavio.lollipop.data.UserSavedPhrase

class UpsertPhraseCoroutine(
    final val repository: FamilyCompanionRepository,
    final val userSavedPhrase: UserSavedPhrase,
) {

    suspend fun run() {
        repository.savedPhraseDao.upsert(userSavedPhrase.toDbEntity())
    }
}

suspend fun FamilyCompanionRepository.upsertPhrase(userSavedPhrase: UserSavedPhrase) =
    UpsertPhraseCoroutine(this, userSavedPhrase).run()
