/*
 * Loads the inspiring phrases for one family role and day count from the DAO, and unwraps each
 * database entity into its UserInspiringPhrase.
 */
package app.repository

import com.teltavio.lollipop.data.FamilyRole
import com.teltavio.lollipop.data.UserInspiringPhrase
import com.teltavio.lollipop.data.room.entity.UserInspiringPhraseDbEntity

suspend fun FamilyCompanionRepository.getUserInspiringPhrasesByFamilyRole(familyRole: FamilyRole, days: Int): List<UserInspiringPhrase> = inspiringPhraseDao.loadAllBy(familyRole, days).map(UserInspiringPhraseDbEntity::userInspiringPhrase)
