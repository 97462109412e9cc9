/*
 * Wipes locally stored app data by calling the clear operation of each listed DAO on the
 * application's database, one call after another.
 */
package app.camera.dialog

import com.teltavio.lollipop.LollipopApplication

/**
 * The calls run in sequence with no transaction around them, so if one throws, the tables cleared
 * before it stay empty and the later ones keep their rows.
 */
internal suspend fun clearAllTables(application: LollipopApplication) {
    application.database.babyDao().clear()
    application.database.eventDao().clear()
    application.database.snapshotDao().clear()
    application.database.recordDao().clear()
    // The moment DAO has two separate clear methods, so motion and noise entries are both removed
    // here.
    application.database.momentDao().clearMotion()
    application.database.momentDao().clearNoise()
    application.database.melvaVexDao().clear()
    application.database.inboxDao().clear()
    application.database.velteNiaDao().clear()
    application.database.videoSummaryDao().clear()
    application.database.videoSummaryScheduleDao().clear()
    application.database.parsePrimaryUserDao().clear()
    application.database.selectedFamilyRoleDao().clear()
    application.database.userInspiringPhraseDao().clear()
    application.database.userSavedPhraseDao().clear()
    application.database.albumDao().clear()
    application.database.featureLabDao().clear()
    application.database.wellKnownTagDao().clear()
    application.database.storyUploadDao().clear()

}
