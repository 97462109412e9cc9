/*
 * Fills the Ultra Care plan tab's views on behalf of the fragment held by PlanTabBase.
 * bindFeatures sets the highlighted description of nine feature rows. hideLoading, refreshContent
 * and clearContent each write one fixed text, and bindState shows the price built from the
 * subscription for PlanType.ULTRA_CARE. Every method looks its views up through requireView, so
 * callers must invoke them only while the fragment's view exists, between onCreateView and
 * onDestroyView, or the call throws.
 */
package app.camerasettings.plans

import com.teltavio.lollipop.R
import com.teltavio.lollipop.widget.PlanFeatureView
import android.widget.TextView

class UltraCarePlanPresenter(fragment: CarePageFragment) : PlanTabBase(fragment) {
    // Highlight value and description for each feature of the plan
    override fun bindFeatures() {
        // Each row pairs a highlight, which is usually ultra_care_plan_presenter_text_9 formatted
        // with an amount such as "2", "7" or the unlimited string, with a feature-specific
        // description string.
        fragment.requireView().findViewById<PlanFeatureView>(R.id.feature_view_cvr).setDescription(
            buildHighlightedText(fragment.getString(R.string.ultra_care_plan_presenter_text_9, "2"), fragment.getString(R.string.ultra_care_plan_presenter_text))
        )
        fragment.requireView().findViewById<PlanFeatureView>(R.id.feature_view_event_videos).setDescription(
            buildHighlightedText(fragment.getString(R.string.ultra_care_plan_presenter_text_9, "7"), fragment.getString(R.string.ultra_care_plan_presenter_text_2))
        )
        fragment.requireView().findViewById<PlanFeatureView>(R.id.feature_view_sleep_tracking).setDescription(
            buildHighlightedText(fragment.getString(R.string.ultra_care_plan_presenter_text_9, "2"), fragment.getString(R.string.ultra_care_plan_presenter_text_6))
        )
        fragment.requireView().findViewById<PlanFeatureView>(R.id.feature_view_sleep_analysis).setDescription(
            buildHighlightedText(
                fragment.getString(R.string.ultra_care_plan_presenter_text_9, fragment.getString(R.string.subscription_common_unlimited)),
                fragment.getString(R.string.ultra_care_plan_presenter_text_5)
            )
        )
        fragment.requireView().findViewById<PlanFeatureView>(R.id.feature_view_sleep_position_chart).setDescription(
            buildHighlightedText(fragment.getString(R.string.subscription_common_advanced), fragment.getString(R.string.ultra_care_plan_presenter_text_4))
        )
        // Here and in the parenting row, the highlight is the literal "50" rather than a formatted
        // resource string.
        fragment.requireView().findViewById<PlanFeatureView>(R.id.feature_view_snap_cute).setDescription(
            buildHighlightedText("50", fragment.getString(R.string.ultra_care_plan_presenter_text_7))
        )
        // Only this row passes a single text to buildHighlightedText, with no separate
        // description.
        fragment.requireView().findViewById<PlanFeatureView>(R.id.feature_view_breathing).setDescription(
            buildHighlightedText(fragment.getString(R.string.ultra_care_plan_presenter_text_10))
        )
        fragment.requireView().findViewById<PlanFeatureView>(R.id.feature_view_video_clip).setDescription(
            buildHighlightedText(fragment.getString(R.string.subscription_common_unlimited), fragment.getString(R.string.ultra_care_plan_presenter_text_8))
        )
        fragment.requireView().findViewById<PlanFeatureView>(R.id.feature_view_parenting).setDescription(
            buildHighlightedText("50", fragment.getString(R.string.ultra_care_plan_presenter_text_3))
        )
    }

    override fun hideLoading() {
        // The highlight text is written as a fixed literal, not read from a string resource, so it
        // does not change with the device language.
        fragment.requireView().findViewById<TextView>(R.id.tv_highlight_days).text = "2"
    }

    override fun refreshContent() {
        fragment.requireView().findViewById<TextView>(R.id.tv_highlight_feature).text = "/days of Video Playback"
    }

    override fun clearContent() {
        fragment.requireView().findViewById<TextView>(R.id.txt_plan_title).text = "ULTRA CARE"
    }
    override fun bindState(carePageSubscription: CarePageSubscription) {
        // The price label comes from the subscription object, so it reflects whatever store data
        // CarePageSubscription holds when bindState is called.
        fragment.requireView().findViewById<TextView>(R.id.txt_price).text = carePageSubscription.buildPriceLabel(PlanType.ULTRA_CARE)
    }
}
