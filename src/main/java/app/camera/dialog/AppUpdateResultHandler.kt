package app.camera.dialog

import com.teltavio.lollipop.MainActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions

/**
 * Used as a callback that takes an AppUpdateInfo, so it can be passed where a function is expected.
 */
class AppUpdateResultHandler(private val updateType: Int, private val activity: MainActivity) :
    (AppUpdateInfo) -> Unit {
    override fun invoke(appUpdateInfo: AppUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == 2
            || (appUpdateInfo.updateAvailability() == 3
                    && appUpdateInfo.isUpdateTypeAllowed(
                AppUpdateOptions.defaultOptions(
                    updateType
                )
            ))
        ) {
            // Any exception from startUpdateFlowForResult is caught here and never leaves invoke.
            // Request code 11 is the one MainActivity.onActivityResult handles.
            try {
                activity.appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    updateType,
                    activity,
                    11
                )
            } catch (ex: Exception) {
                ex.message
            }
        }
    }
}
