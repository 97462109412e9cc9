/*
 * Holds the state for a baby's gallery screen. The chosen baby id flows through selectedBaby into
 * babyGalleries, which first streams the stored gallery entries for that baby's camera and then
 * asks the repository to fetch fresh ones, setting loading around the fetch. setCurrentBabyUid
 * writes the id to the preferences store as well as setting it here, and reloadSelectedBaby
 * re-sends the same id to run that chain again. Other calls save chosen media to the device by
 * MIME type, prepare share files, check ownership and storage permission, and read a feature flag
 * whose fetched data is kept after the first non-null result.
 */
package app.melvavex

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.manager.ParsePrimaryUserManager
import app.media.MediaUtils
import app.repository.AlbumRepository
import app.repository.MelvaVexRepository
import app.repository.BabyRepository
import app.repository.CameraPreferences
import app.repository.FeatureLabDataRepository
import app.repository.fetch
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.data.MelvaVex
import com.teltavio.lollipop.data.ui.FeatureLabData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MelvaVexViewModel(
    private val application: LollipopApplication,
    private val userSession: ParsePrimaryUserManager,
    private val babyRepository: BabyRepository,
    private val featureLabRepository: FeatureLabDataRepository,
    val albumRepository: AlbumRepository,
) : ViewModel() {
    /**
     * The cast throws ClassCastException if the application's alertRepository holds a value of any
     * other type.
     */
    val galleryRepository: MelvaVexRepository =
        (LollipopApplication.getInstance(application).alertRepository).value as MelvaVexRepository

    val preferencesStore: CameraPreferences =
        LollipopApplication.getInstance(application).networkStore

    /**
     * Backed by the DAO flow, which is collected only while the LiveData has active observers.
     */
    val babies: LiveData<List<Baby>> =
        babyRepository.babyDao.getBabiesFlow().asLiveData()

    val selectedBabyId: MutableLiveData<String> = MutableLiveData()
    /**
     * Each new id switches to a fresh DAO stream for that baby and drops the stream for the
     * previous id.
     */
    @JvmField val selectedBaby: LiveData<Baby?> =
        selectedBabyId.switchMap { babyId ->
            // No baby (an empty baby list sets a null id) gives a null baby.
            if (babyId == null) MutableLiveData<Baby?>(null) else babyRepository.babyDao.getBabyFlow(babyId).asLiveData()
        }

    // For selected album
    val babyGalleries: LiveData<List<MelvaVex>> =
        selectedBaby.switchMap { baby ->
            liveData(viewModelScope.coroutineContext) {
                // With no baby the block ends without emitting anything, so observers of
                // babyGalleries keep whatever list they last received.
                if (baby == null) {
                    return@liveData
                }

                // Stored rows are emitted first, so a list can appear before the network fetch
                // finishes. The fetch result itself is never emitted from here.
                emitSource(
                    galleryRepository.melvaVexDao.getMelvaVexFlow(baby.cameraId)
                        .asLiveData()
                )

                try {
                    // Setting value directly is allowed here because the liveData block runs on
                    // the main dispatcher.
                    loading.value = true

                    galleryRepository.fetch(
                        baby.cameraId
                    )
                } catch (e: CancellationException) {
                    // Rethrown so that cancellation, when the baby changes or observers leave, is
                    // not reported as a fetch error toast.
                    throw e
                } catch (e: Exception) {
                    e.toString()
                    Toast.makeText(application, R.string.fetch_data_error, Toast.LENGTH_SHORT)
                        .show()
                } finally {
                    // Runs on success, failure and cancellation alike, so the loading flag is
                    // always cleared.
                    loading.value = false
                }
            }
        }

    // For selected gallery
    @JvmField val selectedGallery = MutableLiveData<MelvaVex?>()

    val loading = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()
    val galleries = MutableLiveData<ArrayList<MelvaVex>?>()

    private var featureLabData: FeatureLabData? = null

    /**
     * The feature data is fetched on the first call and kept, but a null result is fetched again
     * on the next call. A missing "album" entry or a null flag yields false.
     */
    suspend fun shouldEnableAiAlbumFeature(): Boolean {
        if (featureLabData == null) {
            featureLabData = featureLabRepository.fetchFeatureLabData()
        }

        return featureLabData?.featureMap?.get("album")?.isEnabled ?: false
    }

    /**
     * The store is updated before the LiveData, and setting the LiveData starts the selectedBaby
     * and babyGalleries chain. Because it sets value, it must be called on the main thread.
     */
    fun setCurrentBabyUid(uid: String) {
        preferencesStore.setCurrentBabyUid(uid)
        selectedBabyId.value = uid
    }

    fun getCurrentBabyUid(): String {
        // Reads the key straight from the shared preferences, and an absent key gives an empty
        // string.
        return preferencesStore.sp.getString("current_baby_uid", null) ?: ""
    }

    /**
     * Shows an error toast for exceptions not handled inside a coroutine.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        exception.toString()
        Toast.makeText(application, R.string.common_error, Toast.LENGTH_SHORT).show()
    }

    fun refreshBaby() {
        viewModelScope.launch {
            try {
                babyRepository.refresh()
            } catch (e: Throwable) {
                e.toString()
                Toast.makeText(application, R.string.fetch_data_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun saveMediaFileFromHttpLink(
        currentSelectedList: ArrayList<MelvaVex>,
        successCallback: () -> Unit
    ) {
        // Files are saved one at a time in list order. Any exception stops the loop and goes to
        // exceptionHandler's toast, and successCallback is then not called, though earlier files
        // stay saved.
        viewModelScope.launch(exceptionHandler) {
            for (melvaVex in currentSelectedList) {
                // When both links are set, the video link is the one used.
                val thumbnailUrl = if (!TextUtils.isEmpty(melvaVex.video)) {
                    melvaVex.video
                } else if (!TextUtils.isEmpty(melvaVex.photo)) {
                    melvaVex.photo
                } else {
                    null
                }

                // This shouldn't happen
                if (thumbnailUrl.isNullOrEmpty()) {
                    throw IllegalArgumentException("Media File url is null. eventId: ${melvaVex.objectId}")
                }

                // The extension is taken from the URL, so a link ending in clip.mp4 gives "mp4"
                // and then "video/mp4". An unknown extension gives a null type, and that item is
                // skipped without notice.
                val extension = MimeTypeMap.getFileExtensionFromUrl(thumbnailUrl)
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                when {
                    mimeType == null -> {
                    }
                    mimeType.startsWith("image") -> {
                        // The name is read at save time, so it is empty when no baby is selected.
                        val babyName = selectedBaby.value?.babyName ?: ""
                        val mediaFileName =
                            MediaUtils.buildFileName("IMG", babyName, melvaVex.mediaCreatedAt)
                        MediaUtils.saveImageFromHttpLink(
                            application,
                            thumbnailUrl,
                            mediaFileName,
                            melvaVex.mediaCreatedAt,
                            null
                        )
                    }
                    mimeType.startsWith("video") -> {
                        val babyName = selectedBaby.value?.babyName ?: ""
                        val mediaFileName =
                            MediaUtils.buildFileName("VID", babyName, melvaVex.mediaCreatedAt)
                        MediaUtils.saveVideoFromHttpLink(
                            application,
                            thumbnailUrl,
                            mediaFileName,
                            melvaVex.mediaCreatedAt,
                            null
                        )
                    }
                    else -> throw IllegalArgumentException("Unsupported mime type: $mimeType")
                }
            }
            successCallback()
        }
    }

    fun scanMediaFile(context: Context?) {
        // This scope is not tied to the ViewModel, so the work keeps running after onCleared. A
        // null context does nothing.
        CoroutineScope(Dispatchers.IO).launch {
            context?.let { cleanSharedFile(it) }
        }
    }

    override fun onCleared() {
    }

    suspend fun prepareShareFile(locationContext: Context, link: String?) =
        withContext(Dispatchers.IO) {
            // A null link is passed on as an empty string.
            downloadFile(locationContext, link.orEmpty())
        }

    /**
     * Returns false when no user is signed in or no baby is selected. Otherwise it returns true
     * only if the user's objectId is in the baby's owner list.
     */
    fun isOwnerOfCurrentBaby(): Boolean {
        val currentUser = userSession.currentUser
        if (currentUser != null) {
            val selectedBaby = selectedBaby.value
            if (selectedBaby != null) {
                val selectedBabyOwnerObjectIdList = selectedBaby.ownerObjectIdList
                return selectedBabyOwnerObjectIdList.contains(currentUser.objectId)
            }

            return false
        }

        return false
    }

    /**
     * The write permission is only checked below Android Q.
     */
    fun hasStoragePermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            true
        } else {
            (ContextCompat.checkSelfPermission(
                application,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)
        }
    }

    fun reloadSelectedBaby() {
        // Assigning the same id still notifies switchMap, which builds a new baby stream, so
        // babyGalleries emits and fetches again.
        selectedBabyId.value = selectedBabyId.value
    }
}
