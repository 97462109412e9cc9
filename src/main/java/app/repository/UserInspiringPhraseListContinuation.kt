/*
 * Returns every stored inspiring phrase, unwrapped from its database entity, in DAO order.
 */
package app.repository

import com.teltavio.lollipop.data.UserInspiringPhrase

suspend fun FamilyCompanionRepository.getUserInspiringPhrases(): List<UserInspiringPhrase> {
    return inspiringPhraseDao.loadAll().map { it.userInspiringPhrase }
}
