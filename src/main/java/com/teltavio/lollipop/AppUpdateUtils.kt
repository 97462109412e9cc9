package com.teltavio.lollipop

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Starts the Play in-app update flows of the camera area. The result of either flow comes back to
 * the activity's onActivityResult with request code 11.
 */
object AppUpdateUtils {
    private const val REQUEST_CODE_UPDATE = 11

    /** Asks for the update that must be installed before the app can be used. */
    @JvmStatic
    fun immediateUpdate(activity: Activity, appUpdateManager: AppUpdateManager) {
        startUpdate(activity, appUpdateManager, AppUpdateType.IMMEDIATE)
    }

    /**
     * Asks for the recommended update, downloaded in the background; the activity follows its
     * progress as the install-state listener.
     */
    @JvmStatic
    fun <T> flexibleUpdate(activity: T, appUpdateManager: AppUpdateManager) where T : Activity, T : InstallStateUpdatedListener {
        appUpdateManager.registerListener(activity)
        startUpdate(activity, appUpdateManager, AppUpdateType.FLEXIBLE)
    }

    private fun startUpdate(activity: Activity, appUpdateManager: AppUpdateManager, type: Int) {
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(type)) {
                appUpdateManager.startUpdateFlowForResult(info, type, activity, REQUEST_CODE_UPDATE)
            }
        }
    }
}
