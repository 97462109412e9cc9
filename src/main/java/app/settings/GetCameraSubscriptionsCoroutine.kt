/*
 * Runs as a suspend call from the view model: after refreshAllCameras, each camera in
 * ContextHolder's list becomes a CameraSubscription, and the finished list is posted once to
 * subscriptions.
 */
package app.settings

import android.app.Application
import app.camerasettings.plans.PlanUtils
import app.manager.ContextHolder

// Refreshes the cameras and publishes whether each of them has an active save plan
class GetCameraSubscriptionsCoroutine(private val viewModel: SubscriptionListViewModel) {
    suspend operator fun invoke() {
        val cameraSubscriptionList = arrayListOf<CameraSubscription>()
        viewModel.repository.refreshAllCameras()
        val cameraList = ContextHolder.getInstance(viewModel.getApplication<Application>()).getCameraList()
        cameraList.forEach {
            val isSavePlanActive = with(PlanUtils.SavePlansHolder.parser) {
                // No plans means inactive; otherwise "active" gives true, "incomplete" and
                // "canceled" give false, and any other status, blank or unknown, defers to
                // isSavePlanV2Active.
                if (isEmptyPlans(it.mSavePlansV2))
                    false
                else
                    try {
                        when (readPlanField(it.mSavePlansV2, "status")) {
                            "active" -> true
                            "billing_issue" -> it.isSavePlanV2Active()
                            "incomplete" -> false
                            "canceled" -> false
                            "" -> it.isSavePlanV2Active()
                            else -> it.isSavePlanV2Active()
                        }
                    } catch (e: Exception) {
                        // A status that cannot be read falls back to isSavePlanV2Active instead of
                        // failing the whole load.
                        it.isSavePlanV2Active()
                    }
            }
            val subscription = CameraSubscription(
                it.mUid,
                it.mName,
                isSavePlanActive
            )
            cameraSubscriptionList.add(subscription)
        }
        // postValue hands the list to observers on the main thread, whatever thread this coroutine
        // runs on.
        viewModel.subscriptions.postValue(cameraSubscriptionList)
    }
}
