/*
 * Fetches the camera by uid and decides whether a plan name should be shown. It posts that flag
 * and the formatted name to toastMessage, then saves the camera locally. Failures set
 * refreshFailed instead.
 */
package camerasettings

import app.camerasettings.plans.FreePlanUtils
import org.json.JSONObject

suspend fun CameraSettingViewModel.getSubscriptionInfo() {
    try {
        val baby = cameraRepository.fetchCameraFromParse(cameraUid)
        var omitSubscriptionPlan: Boolean
        var panelData = ""

        // In this branch the flag is true even when no LOLCARE plan number can be read. An empty
        // string is then formatted.
        if (baby.isSavePlanV2Active()) {
            try {
                val rawJson = JSONObject(baby.mSavePlansV2)
                rawJson.optJSONObject("LOLCARE")
                    ?.optString("planNo")?.let { panelData = it }
            } catch (e: Exception) {
                // unreadable plan JSON leaves the plan number empty
            }

            panelData = CameraSettingViewModel.formatDisplayName(this, panelData)
            omitSubscriptionPlan = true
        } else {
            val freePlan = baby.mFreePlan
            val planNo = FreePlanUtils.optStringFromJson(freePlan, "planNo")
            // An invalid free plan, or either of the two listed plan numbers, leaves the flag
            // false and the text empty.
            if (!FreePlanUtils.isFreePlanValid(freePlan) || planNo == "LOLCARE-DEFAULT-CENTURY" || planNo == "LOLCARE-LEGACY-CENTURY"
            ) {
                omitSubscriptionPlan = false
            } else {
                panelData = CameraSettingViewModel.formatDisplayName(this, planNo)
                omitSubscriptionPlan = true
            }
        }

        toastMessage.value = Pair(omitSubscriptionPlan, panelData)

        cameraRepository.updateCameraInDb(baby)
    } catch (e: Exception) {
        refreshFailed.value = true
    }
}
