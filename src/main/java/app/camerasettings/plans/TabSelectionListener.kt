/*
 * Keeps the purchase screen in step with the plan tabs. Choosing a tab sets the selector's active
 * index, rebinds the purchase button and rewrites the price line that is currently in use.
 * Reselecting or unselecting a tab does nothing.
 */
package app.camerasettings.plans

import android.widget.Button
import android.widget.TextView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.purchase.CarePageActivity
import com.google.android.material.tabs.TabLayout

class TabSelectionListener(val activity: CarePageActivity) : TabLayout.OnTabSelectedListener {
    /**
     * Does nothing without a selector. Otherwise tab.position becomes the selected index, and the button
     * is rebound with the current active flag.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        activity.subscriptionSelector?.run {
            val btnPurchase = activity.findViewById<Button>(R.id.purchase_button)
            activeIndex = tab.position
            // The active index is assigned first, so the button is bound for the tab that was just
            // chosen.
            subscription.bindButton(btnPurchase, activeIndex, isSelected)
            tab.position.let { index ->
                activity.subscriptionSelector?.let { selector ->
                    selector.getLabel(index).let { label ->
                        if (!selector.isSelected) {
                            activity.findViewById<TextView>(R.id.tv_price).text = label
                        } else {
                            activity.findViewById<TextView>(R.id.tv_then_price).text =
                                activity.getString(R.string.purchase_count_updater_text_2, label)
                        }
                    }
                }
                // Runs after the price text is updated, with the newly chosen index.
                subscription.onItemRemoved(index)
            }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) = Unit
    override fun onTabUnselected(tab: TabLayout.Tab) = Unit
}
