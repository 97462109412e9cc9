package app

import app.manager.ParsePrimaryUserManager
import com.teltavio.lollipop.LollipopApplication
import org.koin.android.ext.android.get

/**
 * Start-up work of the main process: loads the stored user and installation into the user
 * manager, then brings the installation on the server up to date for this app launch.
 */
class StartupTask(private val application: LollipopApplication) {
    suspend operator fun invoke() {
        val userManager = application.get<ParsePrimaryUserManager>()
        userManager.init()
        userManager.initializeInstallation(true)
    }
}
