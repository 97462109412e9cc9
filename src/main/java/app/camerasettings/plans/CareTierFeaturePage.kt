/*
 * Fills a plan page's feature rows, highlight, title and price, branching every override on
 * variant. Each binder looks its views up again through fragment.requireView(), so it may only run
 * while the fragment has a view. Variant 0 gets the reduced feature set, with several rows struck
 * through, a 2-day highlight and the Breathing price. Any other variant gets the full set, a
 * 30-day highlight and the Ultra Pro price.
 */
package app.camerasettings.plans

import android.widget.TextView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.widget.PlanFeatureView

// Variant 0 shows the Breathing plan, any other value the Ultra Pro plan.
class CareTierFeaturePage(fragment: CarePageFragment, val variant: Int) :
    PlanTabBase(fragment) {

    /**
     * Variant 0 binds the reduced rows and every other value binds the full rows, whatever the
     * private method names suggest.
     */
    override fun bindFeatures() {
        if (variant == 0) bindUltraCareContent() else bindEliteCareContent()
    }

    /**
     * Sets only the highlighted day count: "2" for variant 0 and "30" otherwise.
     */
    override fun hideLoading() {
        if (variant == 0) bindBreathingCareLoaded() else bindUltraProLoaded()
    }

    /**
     * Both variants write the same highlight caption, so only the day count differs between them.
     */
    override fun refreshContent() {
        if (variant == 0) bindBreathingCareInactive() else bindUltraProInactive()
    }

    /**
     * Sets only the plan title text.
     */
    override fun clearContent() {
        if (variant == 0) bindBreathingCareTitle() else bindUltraProTitle()
    }

    /**
     * The price comes from the shared price-label helper, so it is empty when no cached product
     * key contains the plan's tag.
     */
    override fun bindState(carePageSubscription: CarePageSubscription) {
        if (variant == 0) bindBreathingCareState(carePageSubscription) else bindUltraProState(carePageSubscription)
    }

    /**
     * This is the reduced set: the recording, sleep, snapshot and clip rows get struck-through
     * text, while event videos, breathing and parenting get a highlighted description.
     */
    private fun bindUltraCareContent() {
        with(fragment) {
            requireView().run {
                // Inside run, this call looks up the same view that the bare findViewById calls
                // use.
                fragment.requireView().findViewById<PlanFeatureView>(R.id.feature_view_cvr).setStrikeThroughDescription(getString(R.string.care_tier_feature_page_text))
                // The number "2" is formatted into the highlight resource, giving the 2-day event
                // video figure.
                findViewById<PlanFeatureView>(R.id.feature_view_event_videos).setDescription(
                    buildHighlightedText(
                        getString(R.string.ultra_care_plan_presenter_text_9, "2"),
                        getString(R.string.ultra_care_plan_presenter_text_2)
                    )
                )
                findViewById<PlanFeatureView>(R.id.feature_view_sleep_tracking).setStrikeThroughDescription(getString(R.string.care_tier_feature_page_text_2))
                findViewById<PlanFeatureView>(R.id.feature_view_sleep_analysis).setStrikeThroughDescription(getString(R.string.feature_fragment_text_13))
                findViewById<PlanFeatureView>(R.id.feature_view_sleep_position_chart).setStrikeThroughDescription(getString(R.string.ultra_care_plan_presenter_text_4))
                findViewById<PlanFeatureView>(R.id.feature_view_snap_cute).setStrikeThroughDescription(getString(R.string.ultra_care_plan_presenter_text_7))
                // The breathing row has a highlight with an empty second part.
                findViewById<PlanFeatureView>(R.id.feature_view_breathing).setDescription(
                    buildHighlightedText(
                        getString(R.string.ultra_care_plan_presenter_text_10),
                        ""
                    )
                )
                findViewById<PlanFeatureView>(R.id.feature_view_video_clip).setStrikeThroughDescription(getString(R.string.ultra_care_plan_presenter_text_8))
                // The parenting row shows the literal count "5" instead of a formatted resource.
                findViewById<PlanFeatureView>(R.id.feature_view_parenting).setDescription(
                    buildHighlightedText(
                        "5",
                        getString(R.string.ultra_care_plan_presenter_text_3)
                    )
                )
            }
        }
    }

    /**
     * This is the full set: every row gets a highlighted description and none is struck through.
     */
    private fun bindEliteCareContent() {
        with(fragment) {
            requireView().run {
                // Recording uses 7 days here, while event videos use 30.
                fragment.requireView().findViewById<PlanFeatureView>(R.id.feature_view_cvr).setDescription(
                    buildHighlightedText(
                        getString(R.string.ultra_care_plan_presenter_text_9, "7"),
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
                        getString(R.string.ultra_care_plan_presenter_text_9, "7"),
                        getString(R.string.ultra_care_plan_presenter_text_6)
                    )
                )
                // The unlimited label is itself formatted into the highlight resource.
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
                // Snapshots are capped at the literal "200" in this set, where the Elite page
                // shows unlimited.
                findViewById<PlanFeatureView>(R.id.feature_view_snap_cute).setDescription(
                    buildHighlightedText(
                        "200",
                        getString(R.string.ultra_care_plan_presenter_text_7)
                    )
                )
                findViewById<PlanFeatureView>(R.id.feature_view_breathing).setDescription(
                    buildHighlightedText(
                        getString(R.string.ultra_care_plan_presenter_text_10),
                        ""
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
     * This text must agree with the 2-day value formatted into the event video row.
     */
    private fun bindBreathingCareLoaded() {
        fragment.requireView().findViewById<TextView>(R.id.tv_highlight_days).text = "2"
    }

    private fun bindUltraProLoaded() {
        fragment.requireView().findViewById<TextView>(R.id.tv_highlight_days).text = "30"
    }

    /**
     * The Breathing and Ultra Pro captions are identical literal text.
     */
    private fun bindBreathingCareInactive() {
        fragment.requireView().findViewById<TextView>(R.id.tv_highlight_feature).text = "/days of Critical Event Footage"
    }

    private fun bindUltraProInactive() {
        fragment.requireView().findViewById<TextView>(R.id.tv_highlight_feature).text = "/days of Critical Event Footage"
    }

    /**
     * The titles are literal text, not string resources.
     */
    private fun bindBreathingCareTitle() {
        fragment.requireView().findViewById<TextView>(R.id.txt_plan_title).text = "BREATHING"
    }

    private fun bindUltraProTitle() {
        fragment.requireView().findViewById<TextView>(R.id.txt_plan_title).text = "ULTRA PRO"
    }

    /**
     * Breathing's price uses the BREATH_CARE tag, and Ultra Pro's below uses ULTRA_PRO.
     */
    private fun bindBreathingCareState(carePageSubscription: CarePageSubscription) {
        fragment.requireView().findViewById<TextView>(R.id.txt_price).text =
            carePageSubscription.buildPriceLabel(PlanType.BREATH_CARE)
    }

    private fun bindUltraProState(carePageSubscription: CarePageSubscription) {
        fragment.requireView().findViewById<TextView>(R.id.txt_price).text =
            carePageSubscription.buildPriceLabel(PlanType.ULTRA_PRO)
    }
}
