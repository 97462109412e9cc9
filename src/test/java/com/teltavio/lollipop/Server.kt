package com.teltavio.lollipop

import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.Intent
import android.os.Parcel
import app.manager.ParsePrimaryUserManager
import app.repository.BabyRepository
import app.repository.CameraRepository
import app.result.Result3
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.provider.LollipopProvider
import com.teltavio.lollipop.sensorhistory.DbJobIntentService
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import java.util.concurrent.CopyOnWriteArrayList

/** The server side as the camera and cloud see it (master key); GET, or [method] with [body]. */
internal fun serverAsMaster(path: String, body: JSONObject? = null, method: String = "POST"): JSONObject =
    OkHttpClient().newCall(Request.Builder().url(AppConfig.serverUrl + path)
        .header("X-Parse-Application-Id", "lollipop").header("X-Parse-Master-Key", "stand-in-master-key")
        .apply { body?.let { method(method, it.toString().toRequestBody("application/json".toMediaType())) } }.build())
        .execute().use { JSONObject(it.body!!.string()) }

/** Signs up a parent (e-mail starting with [prefix]) and binds camera "Nursery" as camera set-up does; returns its id. */
internal fun signUpWithNursery(prefix: String): String {
    val app = RuntimeEnvironment.getApplication()
    Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
    val email = "$prefix${System.nanoTime()}@example.com"
    assertTrue(onBackground { GlobalContext.get().get<ParsePrimaryUserManager>().signup(email, email, "secret123", "Parent") } is Result3.Success)
    return onBackground { GlobalContext.get().get<CameraRepository>().createCameraV2("Nursery", "UTC", "Lollipop-A1B2", "hash$email", "Lollipop", "").get() }
        .body!!.result.objectId
}

/** Signs up a parent (e-mail starting with [prefix]) with baby "Mia" of a new camera, as the profile form saves her; returns the camera's id. */
internal fun signUpWithBaby(prefix: String): String {
    val app = RuntimeEnvironment.getApplication()
    Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
    val users = GlobalContext.get().get<ParsePrimaryUserManager>()
    val email = "$prefix${System.nanoTime()}@example.com"
    assertTrue(onBackground { users.signup(email, email, "secret123", "Parent") } is Result3.Success)
    val cameraId = "cam${System.nanoTime()}"
    val babies = GlobalContext.get().get<BabyRepository>()
    onBackground { babies.createBaby(users.currentUser!!.objectId, "2025-01-01", "", 1, "Mia", cameraId, ""); babies.refresh() }
    return cameraId
}

/**
 * The Android host's job scheduler: it hands each enqueued work item to its service (DbJobIntentService here), where
 * Robolectric's keeps only the job; the intent is parcelled at enqueue, as the binder call to the system does.
 * [runPending] is the host's call, on the test's thread.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class WorkDeliveringJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        val parcel = Parcel.obtain()
        work.intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        pending.add(Intent.CREATOR.createFromParcel(parcel))
        parcel.recycle()
        return super.enqueue(job, work)
    }

    companion object {
        private val pending = CopyOnWriteArrayList<Intent>()
        fun runPending() {
            while (pending.isNotEmpty()) Robolectric.buildService(DbJobIntentService::class.java).create().get().onHandleWork(pending.removeAt(0))
        }
    }
}

/** Signs up a parent (e-mail starting with [prefix]) as the sign-up screen sends it (e-mail as user name, the locale); returns the e-mail. */
internal fun signUpParent(prefix: String): String {
    val email = "$prefix${System.nanoTime()}@example.com"
    val language = java.util.Locale.getDefault().toString().replace("_", "-")
    val signUp = onBackground { GlobalContext.get().get<ParsePrimaryUserManager>().signup(email, email, "secret123", language) }
    assertTrue("sign-up: $signUp", signUp is Result3.Success)
    return email
}
