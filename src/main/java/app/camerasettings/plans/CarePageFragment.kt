/*
 * Shows one numbered page inside CarePageActivity; the position travels from newInstance through
 * the arguments bundle to onViewCreated, and the card is laid out again on every resume.
 */
package app.camerasettings.plans

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.R
import com.teltavio.lollipop.purchase.CarePageActivity

class CarePageFragment : Fragment(R.layout.fragment_care_page) {

    companion object {
        fun newInstance(position: Int) = CarePageFragment().apply { arguments = bundleOf("position" to position) }
    }

    override fun onResume() {
        super.onResume()

        // force the page to relayout to update the layout of the current fragment
        view?.findViewById<ConstraintLayout>(R.id.root_view_card)!!
            .requestLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Binding is skipped when the position key is absent, the host is not a CarePageActivity,
        // or no subscription is selected.
        arguments?.takeIf { it.containsKey("position") }?.let { bundle ->
            val position = bundle.getInt("position")
            (activity as? CarePageActivity)?.subscriptionSelector?.subscription?.bindPage(this, position)
        }
    }
}
