/*
 * Holds the repositories and the two LiveData outputs for subscription info; loading is delegated
 * to GetSubscriptionInfoCoroutine, which fills them.
 */
package app.camerasettings.plans

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.data.SubscriptionInfo
import com.teltavio.lollipop.provider.LollipopContent

class CareSubscriptionViewModel(application: Application) : AndroidViewModel(application) {
    val subscriptionRepository =
        LollipopApplication.getAppInstance(application)
            .userRepository

    val healthRepository = (application as LollipopApplication).recordingRepository

    /**
     * The first element is null when the camera's saved plans carry no subscription id.
     */
    val subscriptionInfoLiveData =
        MutableLiveData<Pair<SubscriptionInfo?, LollipopContent.BabyCamera>>()

    val errorMessageLiveData = MutableLiveData<String>()

    suspend fun loadSubscriptionInfo(cameraId: String) = GetSubscriptionInfoCoroutine(this, cameraId)()
}
