/*
 * Runs syncAppVersionInfoBlock on the IO dispatcher with the client and live data from the view
 * model's app version object.
 */
package app.camera.dialog

import app.repository.syncAppVersionInfoBlock
import com.teltavio.lollipop.MainViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SyncAppVersionInfoJob(private val model: MainViewModel) {
    suspend fun run() {
        // Any exception, including one from creating the lazy value, is sent to Crashlytics and is
        // not rethrown.
        try {
            val versions = model.appVersionLazy.value
            withContext(Dispatchers.IO) { syncAppVersionInfoBlock(versions.client, versions.appVersionLiveData) }
        } catch (ex: Exception) {
            ex.toString()
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }
}
