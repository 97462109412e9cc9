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
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import java.util.concurrent.CopyOnWriteArrayList
import android.content.ComponentName
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import app.melvavex.MelvaVexDetailFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.teltavio.lollipop.media.StreamingService
import com.teltavio.lollipop.melvavex.GalleryView
import com.teltavio.lollipop.ui.activity.HomePageActivity
import org.robolectric.Shadows.shadowOf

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

/**
 * The app as at process start (androidx.startup's providers on the main thread) for a parent with camera "Nursery"
 * whose record the camera fills with [fields]; the home screen in the foreground, then the cameras fetched. Returns the camera's id.
 */
internal fun homeWithNursery(prefix: String, fields: JSONObject): String {
    val app = RuntimeEnvironment.getApplication()
    Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    val cameraId = signUpWithNursery(prefix)
    serverAsMaster("classes/camera/$cameraId", fields, "PUT")
    Robolectric.buildActivity(HomePageActivity::class.java).setup()
    onBackground { GlobalContext.get().get<CameraRepository>().refreshAllCameras() }
    return cameraId
}

/** Opens the gallery tab (the streaming service bound, as the camera area's first tab binds it) and taps its first tile; returns the detail page. */
internal fun openFirstGalleryTile(): MelvaVexDetailFragment {
    val app = RuntimeEnvironment.getApplication()
    val stream = StreamingService.createIntent(app)
    val binder = Robolectric.buildService(StreamingService::class.java, stream).create().get().onBind(stream)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(stream, ComponentName(app, StreamingService::class.java), binder)
    val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(app)).setup().get()
    main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view_main).selectedItemId = R.id.menu_gallery
    var tile: GalleryView? = null
    idleUntil { tile = main.findViewById<RecyclerView>(R.id.recycler)?.let { list -> list.children
        .mapNotNull { it.findViewById<GalleryView>(R.id.gallery_1) }.firstOrNull { it.visibility == View.VISIBLE } }; tile != null }
    tile!!.performClick()
    return main.supportFragmentManager.findFragmentByTag("MelvaVexDetailDF") as MelvaVexDetailFragment
}

/** The signed-in user's settings tab: MainActivity type 10 (as a push's back stack opens it), its streaming service bound. */
internal fun openSettingsTab(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    val stream = com.teltavio.lollipop.media.StreamingService.createIntent(app)
    val binder = Robolectric.buildService(com.teltavio.lollipop.media.StreamingService::class.java, stream).create().get().onBind(stream)
    org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(stream,
        android.content.ComponentName(app, com.teltavio.lollipop.media.StreamingService::class.java), binder)
    val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createPermissionIntent(app)).setup().get()
    idleUntil { main.findViewById<android.view.View>(R.id.constraintlayout_setting_account_container) != null }
    return main
}

/** Taps view [id] of [from] and starts the activity that tap started, which must be a [T], as the system would. */
internal inline fun <reified T : android.app.Activity> tapToOpen(from: android.app.Activity, id: Int): T {
    from.findViewById<android.view.View>(id).performClick()
    val next = org.robolectric.Shadows.shadowOf(from).nextStartedActivity
    org.junit.Assert.assertEquals(T::class.java.name, next?.component?.className)
    return Robolectric.buildActivity(T::class.java, next).setup().get()
}

/** A validated network, as screens check before they call the server (NetworkManager). */
internal fun validateNetwork() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
    val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
    org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
    org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Runs [block] while the server's phrase list (written by the server side) holds mom phrase [text] for babies of any age; removes it after. */
internal fun withMomPhrase(text: String, block: () -> Unit) {
    val id = serverAsMaster("classes/inspire_phrase", JSONObject().put("role", "mom").put("baby_days_lower", 0).put("baby_days_upper", 10000)
        .put("lang_en", text).put("lang_zh_tw", text).put("visible", true)).getString("objectId")
    try { block() } finally { serverAsMaster("classes/inspire_phrase/$id", JSONObject(), "DELETE") }
}

/**
 * The family-companion sheet of [camera] for the signed-in user: [open] shows it as CameraActivity does (the sheet's view
 * model made for the camera and user, then the live view's AI companion button); [page] is the sheet's current page.
 */
internal class CompanionSheet(val camera: String) {
    val userId: String = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId
    /** The activity holding the sheet; its recreate() makes it again as a rotation does. */
    lateinit var shell: org.robolectric.android.controller.ActivityController<androidx.appcompat.app.AppCompatActivity>
    val host: androidx.appcompat.app.AppCompatActivity get() = shell.get()
    val sheet get() = host.supportFragmentManager.findFragmentByTag("AiCompanionBottomSheetFragment") as? app.diary.DiarySheetFragment
    val nav get() = sheet?.childFragmentManager?.primaryNavigationFragment as? androidx.navigation.fragment.NavHostFragment
    val page: androidx.fragment.app.Fragment? get() = nav?.childFragmentManager?.primaryNavigationFragment

    fun open() = apply {
        shell = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup()
        host.getViewModel<app.diary.subscription.FamilyCompanionViewModel> { org.koin.core.parameter.parametersOf(camera, userId) }
        app.diary.DiarySheetFragment().show(host.supportFragmentManager, "AiCompanionBottomSheetFragment")
    }

    /** Today's diary of the camera, as createDiary stores it (its photo [image] a key in the upload bucket). */
    fun withDiary(title: String, content: String, image: String) = apply { serverAsMaster("classes/family_diary", JSONObject().put("camera_id", camera)
        .put("user_id", userId).put("title", title).put("content", content).put("image", JSONObject().put("__type", "File").put("name", image))) }

    /** Goes on to the diary page, where the diary tutorials end (DiaryTest). */
    fun toDiary() = apply { idleUntil { page?.view != null }; nav!!.navController.navigate(R.id.diaryFragment) }

    /** Picks mom on the members page; returns her inspiring phrases page once its cards show. */
    fun pickMom(): com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment {
        idleUntil { (page?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.childCount ?: 0) == 4 }
        page!!.requireView().findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        val phrases = { page as? com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment }
        idleUntil { (phrases()?.binding?.rvInspiringPhrases?.childCount ?: 0) > 0 }
        return phrases()!!
    }
}

/**
 * Camera "Nursery" of a new parent, its plan (held by the server) with sleep history, and the sleep [states] the camera
 * logged (epoch seconds to state); the cameras fetched as the camera list does, then its sleep log opened as the camera
 * list's menu opens it ([firstVisit]: the welcome pages not yet seen). Returns the camera's id and the sleep log's nav host.
 */
internal fun openPaidSleepLog(prefix: String, states: List<Pair<Long, String>>, firstVisit: Boolean = false):
        Pair<String, androidx.navigation.fragment.NavHostFragment> {
    val camera = signUpWithNursery(prefix)
    serverAsMaster("classes/camera/$camera", JSONObject().put("savePlansV2", JSONObject().put("LOLCARE",
        JSONObject().put("velteNiaHistory", 1).put("expiredAt", "2099-01-01T00:00:00.000Z"))), "PUT")
    for ((epoch, state) in states) serverAsMaster("classes/sleep_log", JSONObject().put("camera_id", camera).put("epoch", epoch).put("state", state))
    onBackground { GlobalContext.get().get<CameraRepository>().refreshAllCameras() }
    if (!firstVisit) GlobalContext.get().get<app.repository.CameraPreferences>().preferences.edit().putBoolean("sleep_log_show_welcome", false).apply()
    val intent = com.teltavio.lollipop.veltenia.VelteNiaActivity.launcher.createIntent(RuntimeEnvironment.getApplication(), camera)
    val activity = Robolectric.buildActivity(com.teltavio.lollipop.veltenia.VelteNiaActivity::class.java, intent).setup().get()
    return camera to activity.supportFragmentManager.findFragmentById(R.id.sleep_log_nav_host) as androidx.navigation.fragment.NavHostFragment
}

/** The AI album feature on for the signed-in parent, as the server's lab_feature record turns it on, and an album of theirs. */
internal fun aiAlbumOnWithAnAlbum() {
    val me = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId
    serverAsMaster("classes/lab_feature", JSONObject().put("user_id", me).put("features", JSONObject().put("album", JSONObject().put("version", 1).put("isEnabled", true))))
    serverAsMaster("classes/album", JSONObject().put("user_id", me))
}

/** Waits until [from] starts a [T] (passing over what else it starts meanwhile); returns that intent. */
internal inline fun <reified T : android.app.Activity> awaitStarted(from: android.app.Activity): Intent {
    var next: Intent? = null
    idleUntil { if (next?.component?.className != T::class.java.name) next = shadowOf(from).nextStartedActivity; next?.component?.className == T::class.java.name }
    return next!!
}
