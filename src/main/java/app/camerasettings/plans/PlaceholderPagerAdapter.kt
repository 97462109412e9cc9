/*
 * Empty subscription adapter: it reports zero pages, no product and a plan name of "-1", and every
 * bind and attach call does nothing.
 */
package app.camerasettings.plans

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.android.billingclient.api.ProductDetails
import com.teltavio.lollipop.purchase.CarePageActivity

class PlaceholderPagerAdapter(activity: CarePageActivity) : CarePageSubscription(activity) {
    override fun getPlanName(position: Int): String {
        return "-1"
    }

    override fun getCount(): Int {
        // With zero pages, a pager using this adapter has no page to show.
        return 0
    }

    override fun getProduct(position: Int): ProductDetails? {
        // Callers get null for every position and must handle a missing product.
        return null
    }

    override fun bindView(position: Int, view: View) {

    }

    override fun bindButton(button: Button, selectedIndex: Int, active: Boolean) {

    }

    override fun bindText(view: TextView, position: Int) {

    }

    override fun bindPage(fragment: CarePageFragment, position: Int) {

    }

    override fun attachPager(pager: ViewPager2) {

    }
}
