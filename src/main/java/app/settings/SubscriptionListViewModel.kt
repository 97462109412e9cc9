package app.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.g0_2
import com.teltavio.lollipop.LollipopApplication

// Holds the camera repository and the loaded camera subscriptions
class SubscriptionListViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Throws ClassCastException unless the application is a LollipopApplication.
     */
    val repository = (application as LollipopApplication).recordingRepository
    val subscriptions = g0_2<ArrayList<CameraSubscription>>()
}
