/*
 * Derives display values for a camera's care plan from its saved plan JSON, falling back to the
 * free plan JSON when the saved plans string is empty. Counts and the breathing flag come from the
 * LOLCARE object of the saved plans or from the top level of the free plan, with parse failures
 * giving 0 or false. The remaining helpers name the plan and format limits, dates and labels.
 */
package app.camerasettings.plans

import android.graphics.Color
import android.text.SpannableStringBuilder
import androidx.core.text.color
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.SubscriptionInfo
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.purchase.SubscriptionInfoActivity
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CarePlanFormatter(
    val activity: SubscriptionInfoActivity,
    val subscriptionInfo: SubscriptionInfo?,
    val camera: LollipopContent.BabyCamera,
) {
    /**
     * Captured once at construction; the empty checks in hasBreathing and readPlanInt use this
     * copy.
     */
    val savePlans: String = camera.mSavePlansV2

    fun getPlaybackCount(): Int {
        return readPlanInt(camera, "playbacks")
    }

    fun hasBreathing(): Boolean {
        return if (savePlans.isNullOrEmpty().not()) {
            val plansToRead = camera.mSavePlansV2

            try {
                JSONObject(plansToRead)
                    .optJSONObject("LOLCARE")
                    ?.optBoolean("breathing")
                    ?: false
            } catch (e: Exception) {
                false
            }
        } else {
            val plansToRead = camera.mFreePlan

            try {
                JSONObject(plansToRead).optBoolean("breathing")
            } catch (e: Exception) {
                false
            }
        }
    }

    fun planName(): String {
        subscriptionInfo?.let {
            val name = it.result.planModelNo.split("-")
            // A three-part model number maps its middle part to a name: "PREMIUMPRO" becomes
            // "ULTRA PRO", "ELITEPRO" becomes "ELITE PRO", and "ULTRACARE" becomes "ULTRA CARE".
            // Any other part count falls through to the saved planNo.
            if (name.size == 3) {
                return when {
                    name[1].contains("PRO") -> {
                        val split = name[1].split("PRO")
                        if (split[0] == "PREMIUM") "ULTRA PRO" else "${split[0]} PRO"
                    }
                    name[1].contains("CARE") -> {
                        val split = name[1].split("CARE")
                        "${split[0]} CARE"
                    }
                    else -> {
                        name[1]
                    }
                }
            }
        }

        return try {
            JSONObject(this.savePlans)
                .optJSONObject("LOLCARE")
                ?.optString("planNo")
                .orEmpty()
        } catch (e: Exception) {
            ""
        }
    }

    fun velteNiaCount(): Int {
        return readPlanInt(camera, "velteNiaHistory")
    }

    fun formatLimit(number: Int): String {
        // 9999 is shown as the unlimited text rather than a number.
        return if (number == 9999) {
            activity.getString(R.string.common_unlimited)
        } else {
            number.toString()
        }
    }

    /**
     * Converts yyyy-MM-dd input into an abbreviated month directly followed by the two-digit day,
     * a comma and the year; unparseable input makes parse throw ParseException.
     */
    fun formatDate(strDate: String): String {
        val inputSDF = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date = inputSDF.parse(strDate)
        date?.let {
            val outputSDF = SimpleDateFormat("MMMdd, yyyy", Locale.getDefault())
            return outputSDF.format(Date(date.time))
        }
        return ""
    }

    /**
     * The branch is chosen by this instance's savePlans, while the JSON is read from the camera
     * passed in; a missing key or malformed JSON yields 0.
     */
    fun readPlanInt(camera: LollipopContent.BabyCamera, planName: String): Int {
        return if (savePlans.isNullOrEmpty().not()) {
            val plansToRead = camera.mSavePlansV2

            try {
                JSONObject(plansToRead)
                    .optJSONObject("LOLCARE")
                    ?.optInt(planName)
                    ?: 0
            } catch (e: Exception) {
                0
            }
        } else {
            val plansToRead = camera.mFreePlan

            try {
                JSONObject(plansToRead).optInt(planName)
            } catch (e: Exception) {
                0
            }
        }
    }

    /**
     * The label is coloured and followed by one uncoloured space; an empty value leaves that
     * trailing space.
     */
    fun appendColoredLabel(label: String, value: String): CharSequence {
        val spannableString = SpannableStringBuilder()
            .color(Color.parseColor("#7ED4E6")) {
                append(label)
            }
            .append(" ")
        if (value.isNotEmpty()) {
            spannableString.append(value)
        }

        return spannableString
    }
}
