/*
 * Static helpers that read values out of JSON strings and turn parse failures into defaults
 * (false, an empty string or 0) instead of throwing. isFreePlanValid builds on optStringFromJson
 * to compare an "expiredAt" time with the current clock.
 */
package app.camerasettings.plans

import app.manager.ContextHolder
import org.json.JSONObject

class FreePlanUtils {

    companion object {
        fun isFreePlanValid(freePlan: String): Boolean {
            val expireTime = optStringFromJson(freePlan, "expiredAt")
            // A missing or empty "expiredAt" counts as invalid before any time parsing. Otherwise
            // the plan is valid only while the parsed time lies strictly in the future.
            return expireTime.length > 0 && ContextHolder.parseTimeMillis(expireTime) > System.currentTimeMillis()
        }

        fun isBreathingEnabled(jsonVal: String?): Boolean {
            val isValid = try {
                val json = JSONObject(jsonVal)
                // A missing or non-boolean "breathing" value yields false.
                json.optBoolean("breathing")
            } catch (exception: Exception) {
                false
            }
            return isValid
        }

        fun optStringFromJson(freePlan: String, params: String?): String {
            try {
                val jsonObject = JSONObject(freePlan)
                val freePlanVal = jsonObject.optString(params)
                if (freePlanVal != null) {
                    return freePlanVal
                }
            } catch (e: Exception) {
                // Unparsable input falls back to an empty string
            }
            return ""
        }

        fun optIntFromJson(jsonVal: String?, params: String?): Int {
            var sleepQualityVal = 0
            try {
                val jsonObject = JSONObject(jsonVal)
                return jsonObject.optInt(params)
            } catch (e: Exception) {
                // Unparsable input falls back to 0
            }
            return sleepQualityVal
        }
    }

}
