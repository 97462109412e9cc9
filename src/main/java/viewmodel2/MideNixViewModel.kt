package viewmodel2

import androidx.lifecycle.ViewModel
import app.manager.ParsePrimaryUserManager
import app.repository.BabyRepository
import app.repository.CameraPreferences
import app.media.DateTracker
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.data.enumclass.BabyGender
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class MideNixViewModel(val babyId: String,
                           internal val repository: BabyRepository,
                           internal val session: ParsePrimaryUserManager,
                           cameraPreferences: CameraPreferences
) :
    ViewModel() {
    val baby = MutableStateFlow<Baby?>(null)

    /** The removal page this profile asked for (its baby id), until that page is shown. */
    val removeRequested = MutableStateFlow<String?>(null)

    fun onRemoveClicked() {
        removeRequested.value = babyId
    }
    /**
     * Only a non-null result is cached. A null load keeps the previous baby.
     */
    suspend fun loadCurrentBaby(): Baby? {
        val loadedBaby = repository.getBaby(babyId)
        if (loadedBaby != null) {
            baby.value = loadedBaby
        }
        return loadedBaby
    }

    suspend fun getBabyList(): List<Baby> = repository.getBabies()

    /**
     * Creates the baby when this profile has no id yet, otherwise updates it. A new baby gets the
     * uploaded file name, an edit the uploaded URL; no upload keeps the picture. True on success.
     */
    suspend fun saveBaby(name: String, gender: BabyGender, birthday: String, picture: MideNixFragment.UploadImageResult?): Boolean {
        val date = DateTracker().apply { setServerDate(birthday) }
        return if (babyId.isEmpty()) {
            createBaby(date, gender.serverValue, name, picture?.newFileName ?: "").isNotEmpty()
        } else {
            updateBaby(name, date, gender.serverValue, picture?.imageUrl)
        }
    }

    /**
     * This runs on IO. It reloads only when nothing is cached, so an existing baby object is kept.
     */
    suspend fun refreshBaby() {
        withContext(Dispatchers.IO) {
            repository.refresh()
            if (baby.value == null) {
                loadCurrentBaby()
            }
        }
    }
}
