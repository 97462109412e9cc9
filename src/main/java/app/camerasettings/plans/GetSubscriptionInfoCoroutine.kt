/*
 * Fetches a camera, and if its LOLCARE saved plans hold a subscription id, fetches that
 * subscription. The result goes to the view model's info LiveData, or an HTTP code and message go
 * to the error LiveData. The camera is then stored in the local database, and any exception posts
 * the generic error text instead.
 */
package app.camerasettings.plans

import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.SubscriptionInfo
import org.json.JSONObject

class GetSubscriptionInfoCoroutine(
    private val viewModel: CareSubscriptionViewModel,
    private val cameraId: String,
) {
    /**
     * setValue is used throughout, so this must be called on the main thread.
     */
    suspend operator fun invoke() {
        try {
            val camera =
                viewModel.healthRepository
                    .fetchCameraFromParse(cameraId)

            val updateCam = camera.mSavePlansV2
            val hasCamSubscriptionId =
                try {
                    JSONObject(updateCam)
                        .optJSONObject("LOLCARE")
                        ?.has("subscriptionId")
                        ?: false
                } catch (e: Exception) {
                    false
                }

            // No subscription id, or unparseable plans, publishes a null info with the camera and
            // skips the network call.
            if (!hasCamSubscriptionId) {
                viewModel.subscriptionInfoLiveData.setValue(Pair(null, camera))
            } else {
                val camSubscriptionId =
                    try {
                        JSONObject(updateCam)
                            .optJSONObject("LOLCARE")
                            ?.optString("subscriptionId") ?: ""
                    } catch (e: Exception) {
                        ""
                    }

                // Runs on the IO dispatcher inside the repository
                val response =
                    viewModel.subscriptionRepository
                        .subscription(camSubscriptionId)

                if (response.isSuccessful) {
                    // A null body makes this cast throw, which reaches the catch below and posts
                    // the generic error.
                    val info = response.body() as SubscriptionInfo
                    viewModel.subscriptionInfoLiveData.setValue(Pair(info, camera))
                } else {
                    viewModel.errorMessageLiveData
                        .setValue("${response.code()}: ${response.message()}")
                }
            }

            // Runs after both the success and error-response branches, but is skipped if anything
            // above throws.
            viewModel.healthRepository
                .updateCameraInDb(camera)
        } catch (e: Exception) {
            viewModel.errorMessageLiveData
                .setValue(
                    viewModel.getApplication<LollipopApplication>()
                        .getString(R.string.common_error_message),
                )
        }
    }
}
