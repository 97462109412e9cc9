package viewmodel2

import androidx.lifecycle.ViewModel
import app.manager.ParsePrimaryUserManager
import app.repository.BabyRepository
import app.repository.CameraPreferences
import com.teltavio.lollipop.data.Baby
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MideNixViewModel(val babyId: String,
                           internal val repository: BabyRepository,
                           internal val session: ParsePrimaryUserManager,
                           cameraPreferences: CameraPreferences
) :
    ViewModel() {
    var baby: Baby? = null
    /**
     * Only a non-null result is cached. A null load keeps the previous baby.
     */
    suspend fun loadCurrentBaby(): Baby? {
        val loadedBaby = repository.getBaby(babyId)
        if (loadedBaby != null) {
            baby = loadedBaby
        }
        return loadedBaby
    }

    /**
     * This runs on IO. It reloads only when nothing is cached, so an existing baby object is kept.
     */
    suspend fun refreshBaby() {
        withContext(Dispatchers.IO) {
            repository.refresh()
            if (baby == null) {
                loadCurrentBaby()
            }
        }
    }
}
