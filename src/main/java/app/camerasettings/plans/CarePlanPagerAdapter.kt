/*
 * Supplies the pages of a care-plan pager, with two setups chosen by the constructor's layout
 * value. Layout 0 gives three pages (Ultra Care, Ultra Pro, Elite Pro at positions 0 to 2), and
 * any other value gives a single Elite Pro page. Every override switches first on layout and then
 * on position. That keeps each page's price label, billing product, content, button and label
 * text, best-seller badge and start page aligned by position, so a change to page order must be
 * made in each of them and in getProductId. Analytics events are logged only in the three-page
 * setup.
 */
package app.camerasettings.plans

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.android.billingclient.api.ProductDetails
import com.teltavio.lollipop.purchase.CarePageActivity
import com.google.firebase.analytics.FirebaseAnalytics

internal class CarePlanPagerAdapter constructor(activity: CarePageActivity, private val layout: Int) : CarePageSubscription(activity) {

    /**
     * Positions handed to the other methods are meant to stay below this count: 0 to 2 for layout
     * 0, and only 0 otherwise.
     */
    override fun getCount(): Int {
        return when (layout) {
            0 -> 3
            else -> 1
        }
    }

    /**
     * The plan type is not returned directly but passed through buildPriceLabel, whose string is
     * the result. Positions outside the page range map to PlanType.NONE.
     */
    override fun getPlanName(position: Int): String {
        return when (layout) {
            0 -> {
                when (position) {
                    0 -> PlanType.ULTRA_CARE
                    1 -> PlanType.ULTRA_PRO
                    2 -> PlanType.ELITE_PRO
                    else -> PlanType.NONE
                }.let { buildPriceLabel(it) }
            }
            else -> {
                when (position) {
                    0 -> PlanType.ELITE_PRO
                    else -> PlanType.NONE
                }.let { buildPriceLabel(it) }
            }
        }
    }

    /**
     * The plan ids follow page order, so layout 0 position 1 looks up "l2", and the single-page
     * layout reuses "l3" for its only page. Positions outside the range return null without a
     * lookup.
     */
    override fun getProduct(position: Int): ProductDetails? {
        return when (layout) {
            0 -> {
                when (position) {
                    0 -> findProductByPlanId("ultra_care")
                    1 -> findProductByPlanId("l2")
                    2 -> findProductByPlanId("l3")
                    else -> null
                }
            }
            else -> when (position) {
                0 -> findProductByPlanId("l3")
                else -> null
            }
        }
    }

    /**
     * Every page runs the same five PlanContent steps in the same order, with only the PlanLevel
     * differing. So the single-page layout's position 0 is built exactly like layout 0's position
     * 2. An out-of-range position leaves the fragment untouched.
     */
    override fun bindPage(fragment: CarePageFragment, position: Int) {
        when (layout) {
            0 -> {
                when (position) {
                    0 -> {
                        val plan = PlanContent.create(fragment, PlanLevel.ULTRA_CARE)
                        plan.clearContent()
                        plan.bindState(this)
                        plan.hideLoading()
                        plan.refreshContent()
                        plan.bindFeatures()
                    }
                    1 -> {
                        val plan = PlanContent.create(fragment, PlanLevel.ULTRA_PRO)
                        plan.clearContent()
                        plan.bindState(this)
                        plan.hideLoading()
                        plan.refreshContent()
                        plan.bindFeatures()
                    }
                    2 -> {
                        val plan = PlanContent.create(fragment, PlanLevel.ELITE_PRO)
                        plan.clearContent()
                        plan.bindState(this)
                        plan.hideLoading()
                        plan.refreshContent()
                        plan.bindFeatures()
                    }
                    else -> {
                    }
                }
            }
            else -> {
                when (position) {
                    0 -> {
                        val plan = PlanContent.create(fragment, PlanLevel.ELITE_PRO)
                        plan.clearContent()
                        plan.bindState(this)
                        plan.hideLoading()
                        plan.refreshContent()
                        plan.bindFeatures()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * The button shows the plan name, with " Free Trial" appended when hasTrial is true. For
     * example, layout 0, position 1 and hasTrial true gives "Ultra Pro Free Trial", while hasTrial
     * false gives "Ultra Pro".
     */
    override fun bindButton(button: Button, position: Int, hasTrial: Boolean) {
        when (layout) {
            0 -> {
                val planName = when (position) {
                    0 -> "Ultra Care"
                    1 -> "Ultra Pro"
                    2 -> "Elite Pro"
                    else -> ""
                }
                val text = if (hasTrial) {
                    "$planName Free Trial"
                } else {
                    planName
                }
                button.text = text
            }
            else -> {
                val planName = when (position) {
                    0 -> "Elite Pro"
                    else -> {}
                }
                if (hasTrial) {
                    button.text = "$planName Free Trial"
                } else {
                    button.text = planName.toString()
                }
            }
        }
    }

    /**
     * Positions outside the page range leave the TextView's existing text in place.
     */
    override fun bindText(textView: TextView, position: Int) {
        when (layout) {
            0 -> {
                when (position) {
                    0 -> textView.text = "Ultra Care"
                    1 -> textView.text = "Ultra Pro"
                    2 -> textView.text = "Elite Pro"
                }
            }
            else -> {
                when (position) {
                    0 -> textView.text = "Elite Pro"
                }
            }
        }
    }

    /**
     * Layout 0 opens on its last page, position 2 (Elite Pro), which is the same page bindView
     * marks as best seller. The single-page layout opens on its only page.
     */
    override fun attachPager(pager: ViewPager2) {
        when (layout) {
            0 -> pager.setCurrentItem(2)
            else -> pager.setCurrentItem(0)
        }
    }

    /**
     * Only the Elite Pro page gets the best-seller treatment: position 2 in layout 0 and position
     * 0 otherwise. Views for other positions are left as they are.
     */
    override fun bindView(position: Int, view: View) {
        when (layout) {
            0 -> {
                when (position) {
                    2 -> showBestSeller(view)
                    else -> {
                    }
                }
            }
            else -> {
                when (position) {
                    0 -> showBestSeller(view)
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Logs a pager swipe with the page left (id) and the page reached (position) stored as longs.
     * For example, swiping from Elite Pro to Ultra Pro logs from_index 2 and to_index 1.
     */
    override fun onPositionChanged(id: Int, position: Int) {
        when (layout) {
            0 -> {
                FirebaseAnalytics.getInstance(activity).apply {
                    val bundle = Bundle()
                    bundle.putLong("from_index", id.toLong())
                    bundle.putLong("to_index", position.toLong())
                    bundle.putString("source", "Android")
                    logEvent("iap_streaming_feature_promotion_swipe", bundle)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Logs a plan-tab tap naming the product at the given position through getProductId.
     */
    override fun onItemRemoved(position: Int) {
        when (layout) {
            0 -> {
                FirebaseAnalytics.getInstance(activity).apply {
                    val bundle = Bundle()
                    bundle.putString("product", getProductId(this@CarePlanPagerAdapter, position))
                    bundle.putString("source", "Android")
                    logEvent("iap_streaming_plan_tab_tap", bundle)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Logs a content swipe that names the product of both the previous page (id) and the new page
     * (position).
     */
    override fun onRangeChanged(id: Int, position: Int) {
        when (layout) {
            0 -> {
                FirebaseAnalytics.getInstance(activity).apply {
                    val bundle = Bundle()
                    bundle.putString("from_product", getProductId(this@CarePlanPagerAdapter, id))
                    bundle.putString("product", getProductId(this@CarePlanPagerAdapter, position))
                    bundle.putString("source", "Android")
                    logEvent("iap_streaming_plan_content_swipe", bundle)
                }
            }
            else -> {}
        }
    }

    companion object {
        /**
         * Maps a page position to a yearly product id in layout 0's order (0 ultra_care, 1 l2, 2
         * l3). Any other position yields an empty string. The mapping depends only on position, so
         * the single-page layout's position 0 reports the ultra_care id.
         */
        private fun getProductId(adapter: CarePlanPagerAdapter, position: Int): String {
            return when (position) {
                2 -> {
                    "gp*.v1.l3.year"
                }
                1 -> {
                    "gp*.v1.l2.year"
                }
                0 -> {
                    "gp*.v1.ultra_care.year"
                }
                else -> {
                    ""
                }
            }
        }
    }
}
