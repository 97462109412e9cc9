/*
 * Loads the saved phrases for one camera from the DAO and unwraps each entity into its
 * UserSavedPhrase.
 */
package app.repository

import com.teltavio.lollipop.data.UserSavedPhrase
import com.teltavio.lollipop.data.room.entity.UserSavedPhraseDbEntity

suspend fun FamilyCompanionRepository.getUserSavedPhrases(cameraId: String): List<UserSavedPhrase> = savedPhraseDao.loadAllBy(cameraId).map(UserSavedPhraseDbEntity::userSavedPhrase)
