package app.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.teltavio.lollipop.LollipopApplication

// Holds the camera repository and the loaded camera subscriptions
class SubscriptionListViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Throws ClassCastException unless the application is a LollipopApplication.
     */
    val repository = (application as LollipopApplication).recordingRepository
    val subscriptions = MutableLiveData<ArrayList<CameraSubscription>>()

    /**
     * Loads the subscriptions in this view model's scope; the result arrives in subscriptions.
     */
    fun start() {
        viewModelScope.launch { GetCameraSubscriptionsCoroutine(this@SubscriptionListViewModel)() }
    }
}
