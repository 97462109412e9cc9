/*
 * Shows or hides the plan header of the settings screen from a pair whose first value says whether
 * a plan is active and whose second holds the text for the plan label.
 */
package camerasettings

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavio.lollipop.R

class PlanInfoHandler(private val fragment: CameraSettingFragment) : Function1<Pair<Boolean, String>, Unit> {
    override fun invoke(hasActivePlan: Pair<Boolean, String>) {
        if (hasActivePlan.first) {
            fragment.requireView().findViewById<ImageView>(R.id.top_background).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.text_lollipop_care).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.text_welcome_msg).apply {
                visibility = View.VISIBLE
                // Greets the current user by name, so a user named X gets "Hi, X"; with no current
                // user the text falls back to "Hi,".
                fragment.primaryUserManager.currentUser?.let {
                    text = "Hi, ${it.name}"
                } ?: let {
                    text = "Hi,"
                }
            }

            fragment.requireView().findViewById<ImageView>(R.id.crown).visibility = View.VISIBLE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.setting_item_plan_type).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.plan_model).text = hasActivePlan.second
        } else {
            fragment.requireView().findViewById<ImageView>(R.id.top_background).visibility = View.GONE
            fragment.requireView().findViewById<TextView>(R.id.text_lollipop_care).visibility = View.GONE
            fragment.requireView().findViewById<TextView>(R.id.text_welcome_msg).visibility = View.GONE
            fragment.requireView().findViewById<ImageView>(R.id.crown).visibility = View.GONE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.setting_item_plan_type).visibility = View.GONE
        }
    }
}
