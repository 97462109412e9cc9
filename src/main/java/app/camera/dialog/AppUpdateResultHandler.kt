package app.camera.dialog

import com.teltavio.lollipop.MainActivity
import com.google.android.play.core.appupdate.a_2
import com.google.android.play.core.appupdate.c_2

/**
 * Used as a callback that takes an a_2, so it can be passed where a function is expected.
 */
class AppUpdateResultHandler(private val updateType: Int, private val activity: MainActivity) :
    (a_2) -> Unit {
    override fun invoke(appUpdateInfo: a_2) {
        if (appUpdateInfo.a == 2
            || (appUpdateInfo.a == 3
                    && appUpdateInfo.a(
                c_2.c(
                    updateType
                )
            ) != null)
        ) {
            // Any exception from appUpdateManager.e is caught here and never leaves invoke.
            try {
                activity.appUpdateManager.e(
                    appUpdateInfo,
                    updateType,
                    activity
                )
            } catch (ex: Exception) {
                ex.message
            }
        }
    }
}
