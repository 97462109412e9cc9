/*
 * Supplies the babies not yet linked to a camera, read from the repository after a refresh.
 */
package app.melvavex

import androidx.lifecycle.ViewModel
import app.repository.BabyRepository
import app.repository.CameraPreferences
import com.teltavio.lollipop.data.Baby

class MideNixSelectViewModel(
    val repository: BabyRepository,
    preferences: CameraPreferences
) : ViewModel() {

    suspend fun getNotBoundBabyList(): List<Baby> {
        repository.refresh()
        // An empty cameraId marks a baby as unbound.
        return repository.getBabies().filter { it.cameraId.isEmpty() }
    }
}
