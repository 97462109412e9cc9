package app.seltavio.listeners

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SeltaVioViewModelFactory(
    private val application: Application,
    private val cameraId: String
) : ViewModelProvider.AndroidViewModelFactory(application) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class that SeltaVioViewModel can be assigned to gets one built with this cameraId.
        // Every other class throws.
        if (modelClass.isAssignableFrom(SeltaVioViewModel::class.java)) {
            return SeltaVioViewModel(application, cameraId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
