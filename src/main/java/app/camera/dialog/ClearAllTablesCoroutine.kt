package app.camera.dialog

import com.teltavio.lollipop.LollipopApplication

/**
 * Tables are cleared one after another, so an exception from any clear stops the rest and leaves
 * the later tables intact.
 */
internal suspend fun clearAllTables(application: LollipopApplication) {
    LollipopApplication.getDatabase(application).babyDao().clear()
    LollipopApplication.getDatabase(application).eventDao().clear()
    LollipopApplication.getDatabase(application).snapshotDao().clear()
    LollipopApplication.getDatabase(application).recordDao().clear()
    // Moment data is cleared by two separate calls, motion and noise, and both are needed to empty
    // it.
    LollipopApplication.getDatabase(application).momentDao().clearMotion()
    LollipopApplication.getDatabase(application).momentDao().clearNoise()
    LollipopApplication.getDatabase(application).melvaVexDao().clear()
    LollipopApplication.getDatabase(application).inboxDao().clear()
    LollipopApplication.getDatabase(application).velteNiaDao().clear()
    LollipopApplication.getDatabase(application).videoSummaryDao().clear()
    LollipopApplication.getDatabase(application).videoSummaryScheduleDao().clear()
    LollipopApplication.getDatabase(application).parsePrimaryUserDao().clear()
    LollipopApplication.getDatabase(application).selectedFamilyRoleDao().clear()
    LollipopApplication.getDatabase(application).userInspiringPhraseDao().clear()
    LollipopApplication.getDatabase(application).userSavedPhraseDao().clear()
    LollipopApplication.getDatabase(application).albumDao().clear()
    LollipopApplication.getDatabase(application).featureLabDao().clear()
    LollipopApplication.getDatabase(application).wellKnownTagDao().clear()
    LollipopApplication.getDatabase(application).storyUploadDao().clear()

}
