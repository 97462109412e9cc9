package app.camera.dialog

import app.repository.SyncAppVersionInfoBlock
import com.teltavio.lollipop.MainViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SyncAppVersionInfoJob(private val model: MainViewModel) {
    suspend fun run() {
        // Failures are logged to Crashlytics and swallowed, so a failed sync never stops the
        // caller.
        try {
            withContext(Dispatchers.IO, SyncAppVersionInfoBlock(model.appVersionLazy.value))
        } catch (ex: Exception) {
            ex.toString()
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }
}
