/*
 * Holds shared helpers for reading a camera's saved plans. These are JSON text with the plan
 * fields inside one nested object. The parser reads one field or tests whether that object exists.
 * The checker decides whether a camera has a positive value for a field in either its saved plans
 * or its free plan.
 */
package app.camerasettings.plans

import com.teltavio.lollipop.provider.LollipopContent
import org.json.JSONObject

object PlanUtils {
    val planChecker = CameraPlanChecker()

    object SavePlansHolder {
        val parser = SavePlansParser()

        class SavePlansParser {
            // Invalid JSON or a missing nested object gives an empty string, and so does a missing
            // field, through optString's default.
            fun readPlanField(jsonString: String, field: String): String {
                return try {
                    val json = JSONObject(jsonString)
                    val ultra = json.optJSONObject("LOLCARE")
                    val value = ultra?.optString(field)
                    value ?: ""
                } catch (e: Exception) {
                    ""
                }
            }

            // An empty string counts as having no plans. Any other text that is not valid JSON
            // makes the constructor throw, and the exception reaches the caller.
            fun isEmptyPlans(jsonString: String): Boolean {
                if (jsonString.isEmpty()) return true
                val json = JSONObject(jsonString)
                val ultra = json.optJSONObject("LOLCARE")
                return ultra == null
            }
        }
    }

    class CameraPlanChecker {
        fun hasActivePlan(camera: LollipopContent.BabyCamera, field: String): Boolean {
            val useSavePlanV2 = camera.isSavePlanV2Active()
            val savePlans: String = camera.mSavePlansV2
            var ultraTierValue = 0

            try {
                val root = JSONObject(savePlans)
                val carePlans = root.optJSONObject("LOLCARE")
                if (carePlans != null) {
                    ultraTierValue = carePlans.optInt(field)
                }
            } catch (_: Exception) {}

            val isFreePlanValid = FreePlanUtils.isFreePlanValid(camera.mFreePlan)
            val freePlanField = FreePlanUtils.optIntFromJson(camera.mFreePlan, field)

            // The field counts when V2 saved plans are active and hold a positive value for it, or
            // when the free plan is valid and does. For example, unreadable saved plans leave 0,
            // so only the free plan can decide.
            return (useSavePlanV2 && ultraTierValue > 0) || (isFreePlanValid && freePlanField > 0)
        }

        fun isServiceAvailable(camera: LollipopContent.BabyCamera, service: app.service.ServiceType): Boolean =
            hasActivePlan(camera, service.field)
    }
}
