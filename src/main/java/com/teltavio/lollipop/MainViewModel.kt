/*
 * ViewModel that reaches repositories and stores of LollipopApplication lazily, turns app version
 * info into an update request, and relays camera and baby ids from broadcasts. The version
 * LiveData from sessionStore feeds appUpdateType, and syncAppVersion refreshes that data.
 * saveIgnoreRecommendVersion and checkIgnoreVersion share one SharedPreferences key. Work runs in
 * viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
package com.teltavio.lollipop

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.camera.dialog.RecommendVersionIgnoredCheck
import app.camera.dialog.SyncAppVersionInfoJob
import app.camera.dialog.UpdateBabyTableJob
import app.media.OneShot
import org.koin.java.KoinJavaComponent
import app.repository.BabyRepository
import app.repository.CameraStatusHub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Resolved from Koin while the ViewModel is built, unlike the lazy properties below.
     */
    val messageProvider: BabyRepository =
        KoinJavaComponent.get<BabyRepository>(BabyRepository::class.java, null, null)

    /**
     * The lazies that cast with as fail with ClassCastException on first access if the Application
     * is not a LollipopApplication.
     */
    private val deviceRepositoryLazy =
        lazy { CameraStatusHub.getInstance(application as LollipopApplication) }

    val cameraRepositoryLazy =
        lazy { (application as LollipopApplication).recordingRepository }

    val settingsLazy =
        lazy { LollipopApplication.from(application).settingsStore.value }

    private val cloudRepositoryLazy = lazy {
        LollipopApplication.from(application).cameraRepository.value
    }
    val appVersionLazy =  lazy { (application as LollipopApplication).sessionStore.value }
    private val settingsRepositoryLazy = lazy { LollipopApplication.from(application).videoRepository.value }

    val prefsLazy = lazy { application.getSharedPreferences("lollipop_cam", Context.MODE_PRIVATE) }
    private val userSessionLazy = lazy { (application as LollipopApplication).networkStore }

    // null indicates no upgrade; 1 requests a forced update, 0 a recommended one
    var appUpdateType = MediatorLiveData<Int>().apply {
        // Reading appVersionLazy here forces sessionStore at construction; each non-null version
        // info launches one check.
        addSource(appVersionLazy.value.appVersionLiveData) {
            if (it != null) {
                viewModelScope.launch {
                    when {
                        // A lowest version above 40402 takes priority and requests the
                        // forced update.
                        40402 < it.lowestVersion -> value = 1
                        // The ignore check reads storage on Dispatchers.IO and runs only when
                        // recommendVersion exceeds 40402. Example: lowestVersion 40500 gives 1;
                        // lowestVersion 40000 with a non-ignored recommendVersion 40500 gives 0;
                        // both at most 40402 leave the value unchanged.
                        it.recommendVersion.let { v -> 40402 < v && withContext(Dispatchers.IO) { !RecommendVersionIgnoredCheck.isAlreadyIgnored(this@MainViewModel, v) } } -> value = 0
                        else -> {}
                    }
                }
            }
        }
    }

    init {
        // Runs as the ViewModel is built, and the getter creates cloudRepository on first use.
        viewModelScope.launch {
            try {
                cloudRepository.fetch()
            } catch (th: Throwable) {
                // Errors are ignored at startup.
            }
        }
    }

    val deviceRepository get() = deviceRepositoryLazy.value

    val cloudRepository get() = cloudRepositoryLazy.value

    val userSession get() = userSessionLazy.value

    val settingsRepository get() = settingsRepositoryLazy.value

    val cameraPreferences get() = userSessionLazy.value

    /**
     * Fetches the app's version info from the server into appVersionLiveData, which decides the
     * update type.
     */
    fun syncAppVersion() {
        viewModelScope.launch {
            SyncAppVersionInfoJob(this@MainViewModel).run()
        }
    }

    /**
     * Remembers the recommended version the user declined, so no flexible update is asked for it
     * again.
     */
    fun saveIgnoreRecommendVersion() {
        // Without version info nothing is saved; with recommendVersion 40500 the key holds 40500.
        val version = appVersionLazy.value.appVersionLiveData.value?.recommendVersion ?: return
        prefsLazy.value.edit().putInt("recommend_app_version", version).apply()
    }

    /**
     * True when the recommended version was already declined; type is the update type (0 =
     * flexible).
     */
    fun checkIgnoreVersion(type: Int): Boolean {
        // Without version info the result is true, as if already ignored. Example: stored 40500
        // and recommendVersion 40500 give true; with nothing stored the default 0 is compared.
        val version = appVersionLazy.value.appVersionLiveData.value?.recommendVersion ?: return true
        return prefsLazy.value.getInt("recommend_app_version", 0) == version
    }

    override fun onCleared() {}

    fun refreshAllCameras() {
        viewModelScope.launch {
            cameraRepositoryLazy.value.refreshAllCameras()
        }
    }

    fun startUpdateBabyTableJob(cameraId: String, babyId: String) {
        viewModelScope.launch {
            // UpdateBabyTableJob is invoked as a function with this ViewModel and both ids.
            UpdateBabyTableJob(this@MainViewModel, cameraId, babyId)()
        }
    }


    val cameraAndBabyId = MutableLiveData<OneShot<Pair<String, String>>>()
    val broadcastReceiver = object :BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or a missing extra becomes an empty string, so a pair is posted
            // anyway.
            val cameraId = intent?.getStringExtra("camera_id") ?: ""
            val babyId = intent?.getStringExtra("baby_id") ?: ""
            // Setting value directly needs the main thread, where onReceive runs unless the
            // receiver is registered with another handler.
            cameraAndBabyId.value = (OneShot(Pair(cameraId,babyId)))
        }
    }

}
