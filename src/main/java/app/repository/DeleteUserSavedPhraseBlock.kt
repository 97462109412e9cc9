/*
 * Asks the DAO to delete the saved phrases it holds for one camera id.
 */
package app.repository

import com.teltavio.lollipop.data.room.dao.UserSavedPhraseDao

suspend fun deleteUserSavedPhraseBlock(savedPhraseDao: UserSavedPhraseDao, cameraId: String) {
    savedPhraseDao.deleteAllBy(cameraId)
}
