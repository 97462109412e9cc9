/*
 * Fills the Elite Pro page through the same five overrides as the care tier page. Each one finds
 * its view again through fragment.requireView(). Every feature row gets a highlighted description:
 * 30 days for recording, events and sleep tracking, and unlimited snapshots, clips, parenting and
 * analysis. The highlight, title and price are fixed to this one plan.
 */
package app.camerasettings.plans

import android.widget.TextView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.widget.PlanFeatureView

class ElitePlanFeaturePage(fragment: CarePageFragment) : PlanTabBase(fragment) {

    /**
     * No row is struck through, unlike the care tier page's reduced variant.
     */
    override fun bindFeatures() {
        with(fragment) {
            requireView().run {
                fragment.requireView().findViewById<PlanFeatureView>(R.id.feature_view_cvr).setDescription(
                    buildHighlightedText(
                        getString(R.string.ultra_care_plan_presenter_text_9, "30"),
                        getString(R.string.ultra_care_plan_presenter_text)
                    )
                )
                findViewById<PlanFeatureView>(R.id.feature_view_event_videos).setDescription(
                    buildHighlightedText(
                        getString(R.string.ultra_care_plan_presenter_text_9, "30"),
                        getString(R.string.ultra_care_plan_presenter_text_2)
                    )
                )
                findViewById<PlanFeatureView>(R.id.feature_view_sleep_tracking).setDescription(
                    buildHighlightedText(
                        getString(R.string.ultra_care_plan_presenter_text_9, "30"),
                        getString(R.string.ultra_care_plan_presenter_text_6)
                    )
                )
                findViewById<PlanFeatureView>(R.id.feature_view_sleep_analysis).setDescription(
                    buildHighlightedText(
                        getString(R.string.ultra_care_plan_presenter_text_9, getString(R.string.subscription_common_unlimited)),
                        getString(R.string.ultra_care_plan_presenter_text_5)
                    )
                )
                findViewById<PlanFeatureView>(R.id.feature_view_sleep_position_chart).setDescription(
                    buildHighlightedText(
                        getString(R.string.subscription_common_advanced),
                        getString(R.string.ultra_care_plan_presenter_text_4)
                    )
                )
                findViewById<PlanFeatureView>(R.id.feature_view_snap_cute).setDescription(
                    buildHighlightedText(
                        getString(R.string.subscription_common_unlimited),
                        getString(R.string.ultra_care_plan_presenter_text_7)
                    )
                )
                // Unlike the other rows, the breathing row passes a single argument.
                findViewById<PlanFeatureView>(R.id.feature_view_breathing).setDescription(
                    buildHighlightedText(
                        getString(R.string.ultra_care_plan_presenter_text_10)
                    )
                )
                findViewById<PlanFeatureView>(R.id.feature_view_video_clip).setDescription(
                    buildHighlightedText(
                        getString(R.string.subscription_common_unlimited),
                        getString(R.string.ultra_care_plan_presenter_text_8)
                    )
                )
                findViewById<PlanFeatureView>(R.id.feature_view_parenting).setDescription(
                    buildHighlightedText(
                        getString(R.string.subscription_common_unlimited),
                        getString(R.string.ultra_care_plan_presenter_text_3)
                    )
                )
            }
        }
    }

    /**
     * Sets only the highlighted day count, "30", which matches the 30-day recording row.
     */
    override fun hideLoading() {
        fragment.requireView().findViewById<TextView>(R.id.tv_highlight_days).text = "30"
    }

    /**
     * This caption differs from the care tier pages, which name event footage.
     */
    override fun refreshContent() {
        fragment.requireView().findViewById<TextView>(R.id.tv_highlight_feature).text = "/days of Video Playback"
    }

    /**
     * The title is literal text, not a string resource.
     */
    override fun clearContent() {
        fragment.requireView().findViewById<TextView>(R.id.txt_plan_title).text = "ELITE PRO"
    }

    /**
     * The label is empty unless some cached product key contains the ELITE_PRO tag.
     */
    override fun bindState(carePageSubscription: CarePageSubscription) {
        fragment.requireView().findViewById<TextView>(R.id.txt_price).text =
            carePageSubscription.buildPriceLabel(PlanType.ELITE_PRO)
    }
}
