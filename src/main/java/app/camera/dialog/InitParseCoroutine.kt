/*
 * Starts the core manager and sets up its installation, then tags Crashlytics reports with the
 * installation id, user object id and email, and logs an app launch event to Firebase Analytics.
 * The current user and installation are read only after init and initializeInstallation have run.
 */
package app.camera.dialog

import android.os.Bundle
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.data.ParsePrimaryInstallation
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys

internal suspend fun initParse(application: LollipopApplication) {
    application.coreManager.init()
    application.coreManager.initializeInstallation(true)
    val currentUser = application.coreManager.currentUser
    // A missing user or installation is recorded as the literal text Empty rather than left unset,
    // so all three keys are always written.
    val userObjectId = currentUser?.objectId ?: "Empty"
    val userEmail = currentUser?.email ?: "Empty"
    val installation: ParsePrimaryInstallation? = application.coreManager.installation
    val installationId: String = installation?.installationId ?: "Empty"
    FirebaseCrashlytics.getInstance().apply {
        // Collection is switched on here, and the Crashlytics user id is the installation id, not
        // the user's object id.
        setCrashlyticsCollectionEnabled(true)
        setUserId(installationId)
        setCustomKeys {
            key("installationId", installationId)
            key("userObjectId", userObjectId)
            key("userEmail", userEmail)
            key("debugTag", "lollipop")
        }
    }

    FirebaseAnalytics.getInstance(application.applicationContext).apply {
        // The launch event carries a single parameter, the source, fixed to Android.
        Bundle().apply {
            putString(FirebaseAnalytics.Param.SOURCE, "Android")
        }.also { bundle ->
            logEvent("app_launch", bundle)
        }
    }
}
