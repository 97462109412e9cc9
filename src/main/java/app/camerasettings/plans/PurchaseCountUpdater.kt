/*
 * Switches the purchase screen between a paid layout and a free-trial layout, based on the count
 * of earlier purchases. A positive count shows the plain price and clears the selector's
 * isSelected flag. Zero or less shows the free-trial note with the "then" price and sets the flag.
 * In both cases the purchase button is rebound for the active index with that flag.
 */
package app.camerasettings.plans

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.purchase.CarePageActivity

class PurchaseCountUpdater(private val activity: CarePageActivity) : (Int) -> Unit {
    override fun invoke(purchaseCount: Int) {
        activity.findViewById<TextView>(R.id.tv_secure_with_google).visibility = View.VISIBLE
        // This line is shown in both cases, with "Google" as the format argument.
        activity.findViewById<TextView>(R.id.tv_secure_with_google).text = activity.getString(R.string.purchase_count_updater_text, "Google")

        val btnPurchase = activity.findViewById<Button>(R.id.purchase_button)
        if (purchaseCount > 0) {
            activity.findViewById<TextView>(R.id.tv_7days_free).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_price).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tv_then_price).visibility = View.GONE

            // Without a selector, the price texts keep their old values and the button is not
            // rebound.
            activity.subscriptionSelector?.run {
                activity.findViewById<TextView>(R.id.tv_price).text = getLabel(activeIndex)
                isSelected = false
                subscription.bindButton(btnPurchase, activeIndex, isSelected)
            }
        } else {
            activity.findViewById<TextView>(R.id.tv_7days_free).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tv_price).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_then_price).visibility = View.VISIBLE

            activity.subscriptionSelector?.run {
                activity.findViewById<TextView>(R.id.tv_then_price).text =
                    activity.getString(R.string.purchase_count_updater_text_2, getLabel(activeIndex))
                // TabSelectionListener reads this flag later to pick which price line it rewrites.
                isSelected = true
                subscription.bindButton(btnPurchase, activeIndex, isSelected)
            }
        }
    }
}
