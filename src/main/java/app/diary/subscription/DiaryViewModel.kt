/*
 * Holds state shared by the diary coroutines: the camera id, repositories, the image key that
 * UploadImageCoroutine produces, and LiveData events those coroutines post their results to. Each
 * event value is wrapped in OneShot.
 */
package app.diary.subscription

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.media.OneShot
import app.repository.CameraRepository
import app.repository.FamilyCompanionRepository
import com.teltavio.lollipop.LollipopApplication
import java.io.File

class DiaryViewModel(
    val cameraId: String,
    val application: LollipopApplication,
    val diaryRepository: FamilyCompanionRepository,
) : ViewModel() {
    val cameraRepository: CameraRepository = application.recordingRepository

    /**
     * Posted once per UploadImageCoroutine run: true only when both the signing call and the file
     * upload succeed.
     */
    val uploadResult = MutableLiveData<OneShot<Boolean>>()
    /**
     * Stays empty until a signing response arrives, then holds prefix + nameNew.
     */
    var imageKey = ""
    val statusEvent = MutableLiveData<OneShot<Boolean>>()
    /**
     * Posted by RequestSubscriptionStatusCoroutine as (true, platform) when the diary plan reports
     * a billing issue.
     */
    val billingIssueEvent = MutableLiveData<OneShot<Pair<Boolean, String>>>()
    /** Set by DiaryImageSaver when a diary picture is saved to the device (true) or not. */
    val saveImageResult = MutableLiveData<OneShot<Boolean>>()
    val context: android.content.Context get() = application

    /**
     * Returns the same cache path on every call, so each saved image replaces the last one and the
     * upload always sends this file.
     */
    fun getTempImageFile() = File(application.cacheDir.absolutePath + "/LOL_TEMP_IMG.jpg")
}
