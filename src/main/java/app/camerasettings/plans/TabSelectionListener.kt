package app.camerasettings.plans

import android.widget.Button
import android.widget.TextView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.purchase.CarePageActivity
import com.google.android.material.tabs.TabLayout

class TabSelectionListener(val activity: CarePageActivity) : TabLayout.d_2 {
    /**
     * Does nothing without a selector. Otherwise tab.d becomes the selected index, and the button
     * is rebound with the current active flag.
     */
    override fun b(tab: TabLayout.g_2) {
        activity.subscriptionSelector?.run {
            val btnPurchase = activity.findViewById<Button>(R.id.purchase_button)
            selectedIndex = tab.d
            subscription.bindButton(btnPurchase, selectedIndex, active)
            tab.d.let { index ->
                activity.subscriptionSelector?.let { selector ->
                    selector.getLabel(index).let { label ->
                        if (!selector.active) {
                            activity.findViewById<TextView>(R.id.tv_price).text = label
                        } else {
                            activity.findViewById<TextView>(R.id.tv_then_price).text =
                                activity.getString(2132018762, label)
                        }
                    }
                }
                subscription.onItemRemoved(index)
            }
        }
    }

    override fun a(tab: TabLayout.g_2) = Unit
    override fun c(tab: TabLayout.g_2) = Unit
}
