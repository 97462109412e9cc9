/*
 * Renders a loaded subscription onto the subscription info screen: each call wraps the optional
 * SubscriptionInfo and the camera record in a CarePlanFormatter, then fills the title, start and
 * end dates, feature rows, policy links and upgrade button in that order. Values come from the
 * subscription result when present, otherwise from JSON strings stored on the camera. Each JSON
 * read falls back to an empty string or zero when parsing fails. The progress dialog is dismissed
 * before any view is touched.
 */
package app.camerasettings.plans

import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import app.listeners.EndTimeClickListener
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.SubscriptionInfo
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.purchase.SubscriptionInfoActivity
import com.teltavio.lollipop.widget.PlanFeatureView
import com.google.android.material.button.MaterialButton
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

/**
 * Fills the subscription info screen with the plan name, dates, features,
 * policy links and upgrade button once the plan data has been loaded.
 */
internal class PlanCardUpdater(
    private val activity: SubscriptionInfoActivity,
    private val cameraId: String,
) : Lambda<Unit>(1), (Pair<SubscriptionInfo?, LollipopContent.BabyCamera>) -> Unit {
    /**
     * The pair's first element is null when no SubscriptionInfo was loaded, which switches the
     * dates and plan number over to the camera's stored JSON.
     */
    override fun invoke(value: Pair<SubscriptionInfo?, LollipopContent.BabyCamera>) {
        activity.dismissProgressDialog()
        (activity.findViewById<View>(R.id.txt_grant_privilege) as TextView).visibility = View.VISIBLE
        val (subscriptionInfo, camera) = value
        val summary = CarePlanFormatter(activity, subscriptionInfo, camera)

        // Update plan name
        val plan = summary.activity
        val info = summary.subscriptionInfo
        info.toString()
        // With save plan V2 active, the LOLCARE productId is matched by substring in the listed
        // order and the first hit wins, e.g. an id containing both "elite_care" and "l1" gives
        // ELITE CARE. Empty or unmatched ids fall back to planName(). Otherwise only the annual
        // dream-care free plan gets a title and every other case is left blank.
        val planName = when {
            summary.camera.isSavePlanV2Active() -> {
                val productId = try {
                    // optJSONObject gives null for a missing LOLCARE entry and optString gives an
                    // empty string for a missing key, so these and malformed JSON all end up as an
                    // empty id.
                    JSONObject(summary.savePlans).optJSONObject("LOLCARE")
                        ?.optString("productId") ?: ""
                } catch (e: Exception) {
                    ""
                }
                if (productId.isNotEmpty()) {
                    when {
                        productId.contains("ultra_care") -> "ULTRA CARE"
                        productId.contains("elite_care") -> "ELITE CARE"
                        productId.contains("breath_care") -> "BREATHING"
                        // The short l1/l2/l3 checks come after the care names, so a care id that
                        // also contains one of these pairs is still named by its care level.
                        productId.contains("l1") -> "ADVANCED PRO"
                        productId.contains("l2") -> "ULTRA PRO"
                        productId.contains("l3") -> "ELITE PRO"
                        else -> summary.planName()
                    }
                } else summary.planName()
            }
            else -> {
                val planNo = try {
                    JSONObject(summary.camera.mFreePlan).optString("planNo")
                } catch (e: Exception) { "" }
                if (planNo == "LOLCARE-DREAMCARE-ANNUALLY") "DREAM CARE" else ""
            }
        }
        plan.findViewById<TextView>(R.id.card_plan_title).text = planName

        // Update start date
        val startTimeRaw = plan.getString(R.string.plan_card_updater_text_3)
        // Only a timestamp with exactly one "T" (date part, time part) has its date part formatted
        // and appended to the label; any other shape shows the bare label.
        val startTime = if (info != null) {
            val parts = info.result.createdAt.iso.split("T")
            if (parts.size == 2) "$startTimeRaw${summary.formatDate(parts[0])}"
            else startTimeRaw
        } else {
            // Without SubscriptionInfo, only the annual dream-care free plan supplies a start
            // date, read from createdAt in mFreePlan; a missing field gives an empty string and
            // the bare label.
            val planNo = try {
                JSONObject(summary.camera.mFreePlan).optString("planNo")
            } catch (e: Exception) { "" }
            if (planNo == "LOLCARE-DREAMCARE-ANNUALLY") {
                val rawDate = try {
                    JSONObject(summary.camera.mFreePlan).optString("createdAt")
                } catch (e: Exception) { "" }
                if (rawDate.isNotEmpty()) {
                    val parts = rawDate.split("T")
                    if (parts.size == 2) {
                        val dateStr = "$startTimeRaw${summary.formatDate(parts[0])}"
                        dateStr
                    } else startTimeRaw
                } else startTimeRaw
            } else startTimeRaw
        }
        plan.findViewById<TextView>(R.id.plan_start_time).text = startTime

        // Update end date
        val endTimeRaw = plan.getString(R.string.plan_card_updater_text_2)
        // Mirrors the start-date logic, using expiredAt and its own label.
        val endTime = if (info != null) {
            val parts = info.result.expiredAt.iso.split("T")
            if (parts.size == 2) "$endTimeRaw${summary.formatDate(parts[0])}"
            else endTimeRaw
        } else {
            val planNo = try {
                JSONObject(summary.camera.mFreePlan).optString("planNo")
            } catch (e: Exception) { "" }
            if (planNo == "LOLCARE-DREAMCARE-ANNUALLY") {
                val rawDate = try {
                    JSONObject(summary.camera.mFreePlan).optString("expiredAt")
                } catch (e: Exception) { "" }
                if (rawDate.isNotEmpty()) {
                    val parts = rawDate.split("T")
                    if (parts.size == 2) {
                        val dateStr = "$endTimeRaw${summary.formatDate(parts[0])}"
                        dateStr
                    } else endTimeRaw
                } else endTimeRaw
            } else endTimeRaw
        }
        plan.findViewById<TextView>(R.id.valid_period).text = endTime

        // The playback count drives both the continuous-recording row and the video-clip row, and
        // sleep tracking reuses it only when velteNiaCount is also positive. For example, playback
        // 30 with velteNia 0 shows the recording and clip rows but hides sleep tracking and sleep
        // analysis.
        val retentionDays = summary.getPlaybackCount()
        val eventsRetentionDays = summary.readPlanInt(summary.camera, "events")
        val logsRetentionDays = summary.velteNiaCount()
        val sleepTrackingDays =
            if (summary.velteNiaCount() > 0 && summary.getPlaybackCount() > 0) summary.getPlaybackCount() else 0
        // The sleep-position row needs breathing support and a positive velteNiaCount together.
        val isAdvanceProOrHigherBreath = summary.hasBreathing() && summary.velteNiaCount() > 0
        // Read from the formatter's savePlans JSON; a missing entry, a missing key or bad JSON
        // gives 0 and hides the snap row.
        val hasDisplaySnapcute = try {
            JSONObject(summary.savePlans).optJSONObject("LOLCARE")?.optInt("dispSnapcute") ?: 0
        } catch (e: Exception) { 0 }
        val hasBreathing = summary.hasBreathing()
        val supportVideoClip = summary.getPlaybackCount()
        val supportCameraShare = summary.readPlanInt(summary.camera, "cameraShare")

        // Every feature row below follows one rule: a positive value or true flag gets a
        // description from appendColoredLabel(highlight, label), otherwise the row is set GONE.
        // Rows are never set back to VISIBLE here, so a row hidden by one call stays hidden if the
        // updater runs again.
        if (retentionDays > 0) {
            val featureViewCvr: PlanFeatureView =
                plan.findViewById<PlanFeatureView>(R.id.feature_view_cvr)
            val daysText =
                plan.getString(R.string.ultra_care_plan_presenter_text_9, retentionDays.toString())
            val continuousText = plan.getString(R.string.ultra_care_plan_presenter_text)
            val cvrDescription = summary.appendColoredLabel(daysText, continuousText)
            featureViewCvr.setDescription(cvrDescription)
        } else {
            (plan.findViewById<PlanFeatureView>(R.id.feature_view_cvr)).visibility = View.GONE
        }

        if (eventsRetentionDays > 0) {
            val featureViewEventVideos: PlanFeatureView =
                plan.findViewById<PlanFeatureView>(R.id.feature_view_event_videos)
            val daysText = plan.getString(
                R.string.ultra_care_plan_presenter_text_9,
                eventsRetentionDays.toString()
            )
            val eventVideoText = plan.getString(R.string.ultra_care_plan_presenter_text_2)
            val eventVideosDesc = summary.appendColoredLabel(daysText, eventVideoText)
            featureViewEventVideos.setDescription(eventVideosDesc)
        } else {
            (plan.findViewById<PlanFeatureView>(R.id.feature_view_event_videos)).visibility = View.GONE
        }

        if (sleepTrackingDays > 0) {
            val featureViewSleepTracking: PlanFeatureView =
                plan.findViewById<PlanFeatureView>(R.id.feature_view_sleep_tracking)
            val daysText = plan.getString(
                R.string.ultra_care_plan_presenter_text_9,
                sleepTrackingDays.toString()
            )
            val diaryText = plan.getString(R.string.ultra_care_plan_presenter_text_6)
            val sleepTrackingDesc = summary.appendColoredLabel(daysText, diaryText)
            featureViewSleepTracking.setDescription(sleepTrackingDesc)
        } else {
            (plan.findViewById<PlanFeatureView>(R.id.feature_view_sleep_tracking)).visibility = View.GONE
        }

        if (logsRetentionDays > 0) {
            val featureViewSleepAnalysis: PlanFeatureView =
                plan.findViewById<PlanFeatureView>(R.id.feature_view_sleep_analysis)
            // Sleep analysis passes its count through formatLimit, while the recording, event and
            // sleep-tracking rows insert the plain number.
            val daysText = plan.getString(
                R.string.ultra_care_plan_presenter_text_9,
                summary.formatLimit(logsRetentionDays)
            )
            val analysisText = plan.getString(R.string.ultra_care_plan_presenter_text_5)
            val velteNiaDesc = summary.appendColoredLabel(daysText, analysisText)
            featureViewSleepAnalysis.setDescription(velteNiaDesc)
        } else {
            (plan.findViewById<PlanFeatureView>(R.id.feature_view_sleep_analysis)).visibility = View.GONE
        }

        if (isAdvanceProOrHigherBreath) {
            val featureViewSleepPosition: PlanFeatureView =
                plan.findViewById<PlanFeatureView>(R.id.feature_view_sleep_position_chart)
            val defaultText = plan.getString(R.string.subscription_common_advanced)
            val sleepPositionText = plan.getString(R.string.ultra_care_plan_presenter_text_4)
            val sleepPositionDesc = summary.appendColoredLabel(defaultText, sleepPositionText)
            featureViewSleepPosition.setDescription(sleepPositionDesc)
        } else {
            (plan.findViewById<PlanFeatureView>(R.id.feature_view_sleep_position_chart)).visibility = View.GONE
        }

        if (hasDisplaySnapcute > 0) {
            val featureViewSnapCute: PlanFeatureView =
                plan.findViewById<PlanFeatureView>(R.id.feature_view_snap_cute)
            val count = summary.formatLimit(hasDisplaySnapcute)
            val snapCuteText = plan.getString(R.string.ultra_care_plan_presenter_text_7)
            val snapCuteDesc = summary.appendColoredLabel(count, snapCuteText)
            featureViewSnapCute.setDescription(snapCuteDesc)
        } else {
            (plan.findViewById<PlanFeatureView>(R.id.feature_view_snap_cute)).visibility = View.GONE
        }

        if (hasBreathing) {
            val featureViewBreathing: PlanFeatureView =
                plan.findViewById<PlanFeatureView>(R.id.feature_view_breathing)
            val breathingText = plan.getString(R.string.ultra_care_plan_presenter_text_10)
            // The breathing row has no separate label, so an empty second part is passed.
            val breathingDesc = summary.appendColoredLabel(breathingText, "")
            featureViewBreathing.setDescription(breathingDesc)
        } else {
            (plan.findViewById<PlanFeatureView>(R.id.feature_view_breathing)).visibility = View.GONE
        }

        if (supportVideoClip > 0) {
            val featureViewVideoClip: PlanFeatureView =
                plan.findViewById<PlanFeatureView>(R.id.feature_view_video_clip)
            // The clip row shows the unlimited text rather than the count; the playback count only
            // decides whether the row is visible.
            val exportVideoClipText = plan.getString(R.string.subscription_common_unlimited)
            val moreInfoText = plan.getString(R.string.ultra_care_plan_presenter_text_8)
            val videoClipDesc = summary.appendColoredLabel(exportVideoClipText, moreInfoText)
            featureViewVideoClip.setDescription(videoClipDesc)
        } else {
            (plan.findViewById<PlanFeatureView>(R.id.feature_view_video_clip)).visibility = View.GONE
        }

        if (supportCameraShare > 0) {
            val featureViewParenting: PlanFeatureView =
                plan.findViewById<PlanFeatureView>(R.id.feature_view_parenting)
            val cameraShareTimes = summary.formatLimit(supportCameraShare)
            val familyMemberText = plan.getString(R.string.ultra_care_plan_presenter_text_3)
            val cameraShareDesc = summary.appendColoredLabel(cameraShareTimes, familyMemberText)
            featureViewParenting.setDescription(cameraShareDesc)
        } else {
            (plan.findViewById<PlanFeatureView>(R.id.feature_view_parenting)).visibility = View.GONE
        }

        // Set bottom text with clickable links
        val policyText = SpannableStringBuilder()
            .append(plan.getString(R.string.plan_card_updater_text_4))
            .append("\n")
        val blueColor = Color.parseColor("#007AFF")
        // Each offset is taken before its link is appended, so the color span starts exactly at
        // the link text and runs to the builder's end.
        val firstLinkStart = policyText.length
        val firstLinkText = plan.getString(R.string.plan_card_updater_text_5)
        policyText.append(
            SpannableString(firstLinkText).apply {
                setSpan(
                    FirstPolicyLinkSpan(summary),
                    0,
                    firstLinkText.length - 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE,
                )
            }
        )
        policyText.setSpan(ForegroundColorSpan(blueColor), firstLinkStart, policyText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // The finished text is an intro line, the first link, a middle line, and then the
        // subscription policy link, separated by newlines.
        policyText.append("\n").append(plan.getString(R.string.plan_card_updater_text_6)).append("\n")
        val blueColor2 = Color.parseColor("#007AFF")
        val policyLinkStart = policyText.length
        val policyLinkText = plan.getString(R.string.plan_card_updater_text)
        policyText.append(
            SpannableString(policyLinkText).apply {
                // When tapped, SubscriptionPolicySpan opens its page through the formatter's
                // activity.
                setSpan(
                    SubscriptionPolicySpan(summary),
                    0,
                    policyLinkText.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE,
                )
            }
        )
        policyText.setSpan(ForegroundColorSpan(blueColor2), policyLinkStart, policyText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        plan.findViewById<TextView>(R.id.bottom_text).apply {
            text = policyText
            // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the
            // links are colored but do nothing.
            movementMethod = LinkMovementMethod.getInstance()
        }

        // Get current plan number
        val currentPlanNo = subscriptionInfo?.result?.planModelNo
            ?: try {
                // Falls back to the LOLCARE planNo in the camera's mSavePlansV2, a different
                // source from the savePlans used for the title. A missing key already gives an
                // empty string, so the final empty default catches only a missing LOLCARE object
                // or a parse error.
                JSONObject(camera.mSavePlansV2).optJSONObject("LOLCARE")?.optString("planNo")
            } catch (e: Exception) { null }
            ?: ""

        // Show upgrade button unless the plan is one of these two
        if (currentPlanNo != "LOLCARE-ADVANCEPRO-MONTHLY" && currentPlanNo != "LOLCARE-ELITEPRO-ANNUALLY") {
            // Any other plan number, including an empty one, makes the upgrade button visible and
            // wires it to EndTimeClickListener with this camera id and 3. Nothing here hides the
            // button, so for the two excluded plans it keeps whatever visibility the layout gives
            // it.
            val upgradeButton: MaterialButton =
                activity.findViewById<MaterialButton>(R.id.upgrade_button)
            upgradeButton.visibility = View.VISIBLE
            upgradeButton.setOnClickListener(
                EndTimeClickListener(
                    activity,
                    cameraId,
                    3
                )
            )
        }
    }
}
