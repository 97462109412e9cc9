/*
 * Camera view model whose init launches a job that fills cameraName from the repository, leaving
 * it null until that job finishes.
 */
package app.seltavio.listeners

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.teltavio.lollipop.LollipopApplication
import kotlinx.coroutines.launch

class SeltaVioViewModel(
    application: Application,
    cameraId: String
) : AndroidViewModel(application) {

    var cameraName: String? = null

    /**
     * Resolved on first use, so the application must be a LollipopApplication.
     */
    val repository by lazy {
        (application as LollipopApplication).run { recordingRepository }
    }

    override fun onCleared() {

    }

    init {
        viewModelScope.launch {
            SyncCameraModelJob(this@SeltaVioViewModel, cameraId)
                .syncCameraModel()
        }
    }

}
