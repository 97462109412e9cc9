/*
 * Fills a single care plan page with an icon, a title and a description, chosen by the "position"
 * argument. The binding is inflated in onCreateView and then populated in onViewCreated, so the
 * page content depends on that order. Positions 0 to 5 each select one plan's resources, and any
 * other value, including a missing argument read as -1, leaves the layout's default content
 * untouched.
 */
package app.camerasettings.plans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.R
import com.teltavio.lollipop.databinding.FragmentCarePlanBinding

class CarePlanPageFragment : Fragment() {

    private lateinit var binding: FragmentCarePlanBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated without attaching it to the container, because the fragment
        // manager adds the returned root view itself.
        binding = FragmentCarePlanBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws if the fragment was created without an arguments bundle, so the
        // creator must always supply one even when it omits "position".
        when (requireArguments().getInt("position", -1)) {
            0 -> {
                binding.planIcon.setImageResource(R.drawable.ic_e_care_plans)
                binding.titleText.text = context?.getString(R.string.elite_care_plan_title)
                binding.descriptionText.text = context?.getString(R.string.elite_care_plan_message)
            }
            1 -> {
                binding.planIcon.setImageResource(R.drawable.ic_b_care_plans)
                binding.titleText.text = context?.getString(R.string.breath_care_plan_title)
                binding.descriptionText.text = context?.getString(R.string.breath_care_plan_message)
            }
            2 -> {
                binding.planIcon.setImageResource(R.drawable.ic_u_care_plans)
                binding.titleText.text = context?.getString(R.string.ultra_care_plan_title)
                binding.descriptionText.text = context?.getString(R.string.ultra_care_plan_message)
            }
            3 -> {
                binding.planIcon.setImageResource(R.drawable.ic_s_care_plans)
                binding.titleText.text = context?.getString(R.string.sak_smart_title)
                binding.descriptionText.text = context?.getString(R.string.sak_smart_description)
            }
            4 -> {
                binding.planIcon.setImageResource(R.drawable.ic_ns_care_plans)
                binding.titleText.text = context?.getString(R.string.nano_smart_cloud_plan_title)
                binding.descriptionText.text = context?.getString(R.string.nano_smart_cloud_plan_message)
            }
            5 -> {
                binding.planIcon.setImageResource(R.drawable.ic_sc_care_plans)
                binding.titleText.text = context?.getString(R.string.sak_smart_cloud_title)
                binding.descriptionText.text = context?.getString(R.string.sak_smart_cloud_description)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
