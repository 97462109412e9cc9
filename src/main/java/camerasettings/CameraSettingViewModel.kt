/*
 * Holds the state for one camera's settings screen, keyed by the "cameraId" saved-state argument.
 * LiveData fields carry the camera record, its setting, the name inputs and result flags, and two
 * MediatorLiveData recompute save eligibility whenever their sources change. Setting edits build a
 * new CamSetting from the repository's current one, store it in the repository's edit map under
 * the camera uid, then send only the changed field to the API. Refresh and delete run in
 * background coroutines and report back by posting to LiveData, so they may be called from the
 * main thread.
 */
package camerasettings

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope as lifecycleViewModelScope
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.provider.LollipopContent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.async
import app.media.AppUtils
import app.media.OneShot
import org.koin.java.KoinJavaComponent
import app.repository.BabyRepository
import app.repository.CameraRepository
import app.repository.CamSettingRepository
import app.repository.refreshCamSettings
import app.repository.CompanionListHolder

class CameraSettingViewModel(application: Application, savedStateHandle: SavedStateHandle) :
        AndroidViewModel(application) {

    val cameraRepository: CameraRepository
    val settingsRepository: CamSettingRepository
    val cameraSettingRepository: CompanionListHolder

    val babyCameraLiveData = MutableLiveData<LollipopContent.BabyCamera?>()
    val camSettingLiveData = MutableLiveData<LollipopContent.CamSetting?>()

    val babyNameInput = MutableLiveData<String>()
    val cameraNameInput = MutableLiveData<String>()

    val canSave = MediatorLiveData<Boolean>()

    /**
     * True only once both babyCameraLiveData and camSettingLiveData hold non-null values, so a
     * save cannot start before the camera and its setting have loaded.
     */
    val canSaveCamSetting = MediatorLiveData<Boolean>()

    val deleteInProgress = MutableLiveData<Boolean>()
    val refreshFailed = MutableLiveData<Boolean>()
    val deleteSucceeded = MutableLiveData<Boolean>()
    /** True while a setting change sent to the camera waits for its answer. */
    val isUpdating = MutableLiveData<Boolean>()

    var retainedJob: Job? = null

    var cameraSaver: Runnable? = null

    val viewModelJob = Job()

    /**
     * This property hides the androidx viewModelScope extension, which is imported as
     * lifecycleViewModelScope. It runs on Dispatchers.IO and is tied to viewModelJob, so onCleared
     * stops the delete and refresh coroutines started here.
     */
    val viewModelScope = CoroutineScope(Dispatchers.IO + viewModelJob)
    val babyRepository: BabyRepository
    val cameraUid: String

    var loadingState = MutableLiveData<OneShot<Boolean>>()
    var updateResult = MutableLiveData<OneShot<Boolean>>()
    val mainHandler = Handler(Looper.getMainLooper())
    var toastMessage = MutableLiveData<Pair<Boolean, String>>()

    /** Firmware versions under the names the shared observers read. */
    val latestFirmwareVersion get() = babyNameInput
    val currentFirmwareVersion get() = cameraNameInput
    val scope get() = lifecycleViewModelScope

    init {
        val app = application as LollipopApplication
        cameraRepository = app.recordingRepository
        settingsRepository =
                app.settingsStore.value as CamSettingRepository
        cameraSettingRepository =
                LollipopApplication.getInstance(application).deviceSyncRepository
        babyRepository = KoinJavaComponent.get<BabyRepository>(BabyRepository::class.java, null, null)
        // Construction fails with an exception when the "cameraId" argument is absent, so every
        // method can rely on a non-null uid.
        cameraUid = savedStateHandle.get<String>("cameraId") ?: throw Exception("CameraId is null.")
        canSave.apply {
            // Recomputed whenever either name input changes.
            addSource(babyNameInput) { canSave.value = hasNames() }
            addSource(cameraNameInput) { canSave.value = hasNames() }
        }
        canSaveCamSetting.apply {
            addSource(babyCameraLiveData) { canSaveCamSetting.value = LiveCamera() }
            addSource(camSettingLiveData) { canSaveCamSetting.value = LiveCamera() }
        }
    }

    private fun LiveCamera() = babyCameraLiveData.value != null && camSettingLiveData.value != null

    private fun hasNames() = (!babyNameInput.value.isNullOrEmpty() &&
            !cameraNameInput.value.isNullOrEmpty())

    /**
     * Only the custom scope is cancelled here; coroutines on lifecycleViewModelScope are cancelled
     * by androidx itself when the ViewModel is cleared.
     */
    override fun onCleared() {
        viewModelJob.cancel()
    }

    fun setStandbyMode(standbyMode: Boolean) {
        val cameraUid = cameraUid
        val setting = settingsRepository.getCamSetting(cameraUid)
        val updatedSetting = LollipopContent.CamSetting(setting)
        // The stored setting keeps an int while the request body carries a Boolean: passing true
        // stores 1 and sends {"standby_mode": true}.
        updatedSetting.standbyMode =
                if (standbyMode) {
                    1
                } else {
                    0
                }
        settingsRepository.editedCamSettingMap[cameraUid] = updatedSetting
        val body = HashMap<String, Any>()
        body["standby_mode"] = standbyMode
        settingsRepository.apiClient.sendCamSetting(cameraUid, body)
    }

    /** Saves the video rotation (0 or 180) the same way as the standby mode. */
    fun setRotateVideo(rotateVideo: Int) {
        val updatedSetting = LollipopContent.CamSetting(settingsRepository.getCamSetting(cameraUid))
        updatedSetting.rotateVideo = rotateVideo
        settingsRepository.editedCamSettingMap[cameraUid] = updatedSetting
        settingsRepository.apiClient.sendCamSetting(cameraUid, hashMapOf<String, Any>("rotate_video" to rotateVideo))
    }

    fun updateLiveDataCamera() {
        lifecycleViewModelScope.launch(Dispatchers.IO) {
            val newCamera = cameraRepository.getCurrentUser(cameraUid)
            // postValue is used because this runs on an IO thread, where setValue is not allowed.
            babyCameraLiveData.postValue(newCamera)
        }
    }

    /**
     * Steps run in order: delete the shared camera, clear the saved current camera only if it is
     * this one, clear the baby's room, then report success. Any exception skips the remaining
     * steps and posts refreshFailed; deleteInProgress is posted in both outcomes.
     */
    fun deleteCamera(babyId: String) {
        viewModelScope.launch {
            try {
                settingsRepository.deleteSharedCamera(cameraUid)
                val uid =
                        AppUtils.getStringPref(
                                getApplication<Application>(),
                                "current_camera_uid",
                        )
                // For example, a stored "current_camera_uid" naming another camera is left in
                // place.
                if (uid == cameraUid) {
                    AppUtils.removePreference(
                                    getApplication<Application>(),
                                    "current_camera_uid",
                            )
                }
                babyRepository.updateBabyRoomTable("", babyId)
                deleteSucceeded.postValue(true)
            } catch (ex: Exception) {
                refreshFailed.postValue(true)
            } finally {
                deleteInProgress.postValue(true)
            }
        }
    }

    /**
     * refreshCamera and the first refreshCamSettings are covered by the catch below.
     * updateLiveDataCamera starts its own coroutine, so a failure while reading the camera there
     * is not caught here.
     */
    fun refresh() {
        viewModelScope.launch {
            try {
                cameraRepository.refreshCamera(cameraUid)
                updateLiveDataCamera()
                settingsRepository.refreshCamSettings()
                // This runs as a separate coroutine, so it handles its own failures instead of the
                // catch below.
                lifecycleViewModelScope.launch(Dispatchers.IO) {
                    // The Deferred is kept in retainedJob. Its exceptions are caught inside the
                    // block, so the Deferred completes normally even when the refresh fails.
                    retainedJob = async {
                        try {
                            settingsRepository.refreshCamSettings()
                        } catch (ex: Exception) {
                            FirebaseCrashlytics.getInstance().recordException(ex)
                            refreshFailed.postValue(true)
                        }
                    }
                }
            } catch (ex: Exception) {
                FirebaseCrashlytics.getInstance().recordException(ex)
                refreshFailed.postValue(true)
            }
        }
    }

    companion object {
        // Turns a model such as "XX-PRO" into a display name like "My  PRO" from the part after the dash.
        fun formatDisplayName(viewModel: CameraSettingViewModel, model: String): String {
            var cameraName = model
            val splitList: List<String> = model.split("-").toList()
            // A model with no dash, such as "MINI", is returned unchanged. Only the part after the
            // first dash is used: "A-B-C" reads only "B".
            if (splitList.size < 2) {
                return cameraName
            }

            val modelName: String
            // BREATHCARE is checked before the general CARE case, and CARE before PRO. For
            // example, "XX-DUOCARE" gives "My DUO CARE", "XX-PREMIUMPRO" becomes "ULTRAPRO" and
            // gives "My ULTRA PRO", and "XX-MINI" gives "My MINI".
            if (splitList[1] == "BREATHCARE") {
                modelName = "My Breathing"
            } else if (splitList[1].contains("CARE")) {
                val splitCareList: List<String> = splitList[1].split("CARE").toList()
                modelName = "My ${splitCareList[0]} CARE"
            } else if (splitList[1].contains("PRO")) {
                val splitProList: List<String>
                if (splitList[1] == "PREMIUMPRO") {
                    splitProList = splitList[1].replace("PREMIUMPRO", "ULTRAPRO").split("PRO")
                } else {
                    splitProList = splitList[1].split("PRO")
                }
                modelName = "My ${splitProList[0]} PRO"
            } else {
                modelName = "My ${splitList[1]}"
            }
            return modelName
        }
    }
}
