/*
 * Decides which care plan a camera holds and which Google Play subscription products to offer
 * next. It writes every result into the shared CarePageViewModel instead of returning it. run
 * needs a billing connection, a non-empty camera ID, loaded product details and the camera record;
 * a failure in any of these posts the fail_load_plan toast and stops. The LOLCARE entry of the
 * camera's savePlansV2 JSON then picks the active or expired branch, and each branch fills
 * productDetailsCache and carePlanLiveData. LiveData.value is set directly, so run must be called
 * on the main thread.
 */
package app.camerasettings.plans

import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.ProductDetails
import com.teltavio.lollipop.R
import kotlinx.coroutines.launch
import org.json.JSONObject

class GetCurrentSubscription(private val viewModel: CarePageViewModel, private val cameraId: String) {


    suspend fun run() {
        // The connection is checked before the camera ID, so an empty ID still shows the failure
        // toast when billing is unreachable.
        var isConnected = viewModel.billingLifecycle.ensureConnected()
        if (!isConnected) {
            viewModel.toastMessageLiveData.value =
                viewModel.application.getString(R.string.fail_load_plan)
            return
        }

        var productDetails = HashMap<String, ProductDetails>()

        // Only run this if a camera ID is provided.
        if (cameraId.isEmpty()) {
            // An empty camera ID leaves no camera to look up, so the plan is NONE and nothing is
            // saved.
            viewModel.carePlanLiveData.value = PlanType.NONE
            return
        }

        // Fail to load product details, abort & notify
        productDetails = viewModel.loadGpProductDetails()
        if (productDetails.size == 0) {
            viewModel.toastMessageLiveData.value =
                viewModel.application.getString(R.string.fail_load_plan)
            return
        }

        try {
            // The fetched camera is kept on the view model, and it is the object written back at
            // the end of run.
            viewModel.selectedBabyCamera = viewModel.planRepository.fetchCameraFromParse(cameraId)
        } catch (ex: Exception) {
            viewModel.toastMessageLiveData.value =
                viewModel.application.getString(R.string.fail_load_plan)
            return
        }

        val selectedCamera = viewModel.selectedBabyCamera!!

        // savePlansV2 is present and LOLCARE key exists
        val carePlan = selectedCamera.mSavePlansV2
        val lolCarePlanRawData = selectedCamera.mSavePlansV2
        // Trial mode means savePlansV2 has no LOLCARE object, either because the string is empty
        // or because the key is absent; such a camera is never treated as active.
        val isCameraInTrialMode =
            (lolCarePlanRawData.isEmpty() || JSONObject(lolCarePlanRawData).optJSONObject("LOLCARE") == null)

        val isCameraPlanActive = try {
            if (isCameraInTrialMode) false
            else {
                // If savePlansV2 is present and LOLCARE key exists
                val lolCarePlanStatus = try {
                    JSONObject(lolCarePlanRawData).optJSONObject("LOLCARE")?.optString("status").orEmpty()
                } catch (e: Exception) {
                    ""
                }

                // Known statuses decide directly: active and billing_issue count as active, and
                // canceled and incomplete as inactive. An empty or unknown status defers to
                // isSavePlanV2Active.
                when (lolCarePlanStatus) {
                    "" -> selectedCamera.isSavePlanV2Active()
                    "active", "billing_issue" -> true
                    "canceled", "incomplete" -> false
                    else -> selectedCamera.isSavePlanV2Active()
                }
            }
        } catch (e: Exception) {
            // Any exception while deciding also falls back to isSavePlanV2Active.
            selectedCamera.isSavePlanV2Active()
        }

        if (isCameraPlanActive) {
            if (carePlan.isNotEmpty() && JSONObject(carePlan).optJSONObject("LOLCARE") != null) {
                val planMetaData = JSONObject(carePlan).optJSONObject("LOLCARE")

                val productID = try {
                    planMetaData?.optString("productId") ?: ""
                } catch (ex: Exception) {
                    ""
                }

                // productId is split on dots, with the first part as the camera group and the
                // third as the level. For example, "grpA.monthly.breath_care" gives group "grpA"
                // and level "breath_care"; an ID with fewer than three parts makes the plan NONE.
                val parts = productID.split(".")
                if (parts.size >= 3) {
                    val cameraGroup = parts[0]
                    val cameraLevel = parts[2]

                    // The plan type is posted from a coroutine launched on viewModelScope, so it
                    // may be set after run has returned and after the camera is saved.
                    viewModel.viewModelScope.launch {
                        // The three care levels cache products of the same group whose keys
                        // contain l2 or l3. Level l2 caches only l3 products and becomes
                        // ULTRA_PRO, l3 sets no plan type, and any other level changes nothing;
                        // all key tests are substring matches.
                        when (cameraLevel) {
                            "breath_care" -> {
                                val filteredProductDetails =
                                    productDetails.filterKeys { it.contains(cameraGroup) && (it.contains("l2") || it.contains("l3")) }
                                viewModel.productDetailsCache.putAll(filteredProductDetails)
                                viewModel.carePlanLiveData.value = PlanType.BREATH_CARE
                            }

                            "ultra_care" -> {
                                val filteredProductDetails =
                                    productDetails.filterKeys { it.contains(cameraGroup) && (it.contains("l2") || it.contains("l3")) }
                                viewModel.productDetailsCache.putAll(filteredProductDetails)
                                viewModel.carePlanLiveData.value = PlanType.ULTRA_CARE
                            }

                            "elite_care" -> {
                                val filteredProductDetails =
                                    productDetails.filterKeys { it.contains(cameraGroup) && (it.contains("l2") || it.contains("l3")) }
                                viewModel.productDetailsCache.putAll(filteredProductDetails)
                                viewModel.carePlanLiveData.value = PlanType.ELITE_CARE
                            }

                            "l2" -> {
                                val filteredProductDetails =
                                    productDetails.filterKeys { it.contains(cameraGroup) && it.contains("l3") }
                                viewModel.productDetailsCache.putAll(filteredProductDetails)
                                viewModel.carePlanLiveData.value = PlanType.ULTRA_PRO
                            }

                            "l3" -> {
                                viewModel.toastMessageLiveData.value = "illegal state"
                            }
                        }

                        for ((key, product) in viewModel.productDetailsCache.toSortedMap()) {
                        }
                    }
                } else {
                    // Product ID has no plan level
                    viewModel.carePlanLiveData.value = PlanType.NONE
                }
            }
        }
        // CURRENT PLAN IS ALL EXPIRED, NO PLAN ACTIVE
        else {

            // Get all purchased plans
            val allActivePlansSet = mutableSetOf<String>()
            // Only the first product of each purchase is read.
            val allActivaProducts =
                viewModel.billingLifecycle.purchases.value?.map { it ->
                    it.products[0]
                }
            allActivaProducts?.forEach {
                val parts = it.split(".")
                // Only products whose ID starts with "gp" and has at least two dot-separated parts
                // add their first part as a purchased group, and the set drops duplicates.
                if (it.startsWith("gp")) {
                    if (parts.size >= 2) {
                        val camera = parts[0]
                        allActivePlansSet.add(camera)
                    }
                }
            }
            // lastPlanIndex holds the number of distinct purchased groups; for example, purchases
            // "gpA.m.l2" and "gpA.y.l2" give 1.
            viewModel.lastPlanIndex = allActivePlansSet.size



            for (e in allActivePlansSet) {
            }
            val rs = HashMap<String, ProductDetails>()
            // Offered products need at least three dot parts and a group not yet purchased. With
            // {"gpA"} bought, "gpA.m.l3" is skipped and "gpB.m.l2" is kept.
            productDetails.forEach {
                val parts = it.key.split(".")
                if (parts.size < 3) {
                    return@forEach
                }
                if (allActivePlansSet.contains(parts[0])) {
                    return@forEach
                }
                rs[it.key] = it.value
            }


            for ((key, product) in rs.toSortedMap()) {
            }
            // putAll adds to whatever the cache already holds, and nothing is cleared here.
            viewModel.productDetailsCache.putAll(rs)

            // No active plan
            viewModel.carePlanLiveData.value = PlanType.NONE
        }

        // Both branches reach this line once the camera has been fetched, so the camera record is
        // written back through the repository after each full run.
        viewModel.planRepository.updateCameraInDb(viewModel.selectedBabyCamera!!)
    }

}
