/*
 * Maps each phrase to its database entity and inserts them all in one DAO call, returning the
 * DAO's result list. A repository extension runs this with the repository's own DAO.
 */
package app.repository

import com.teltavio.lollipop.data.UserInspiringPhrase
import com.teltavio.lollipop.data.room.dao.UserInspiringPhraseDao

class InsertUserInspiringPhrasesCoroutine(
    private val inspiringPhraseDao: UserInspiringPhraseDao,
    private val userInspiringPhraseList: List<UserInspiringPhrase>
) {

    suspend fun run(): List<Long> {
        return inspiringPhraseDao.insertAll(userInspiringPhraseList
            .map { it.toDbEntity() })
    }
}

suspend fun FamilyCompanionRepository.insertUserInspiringPhrases(userInspiringPhraseList: List<UserInspiringPhrase>) =
    InsertUserInspiringPhrasesCoroutine(inspiringPhraseDao, userInspiringPhraseList).run()
