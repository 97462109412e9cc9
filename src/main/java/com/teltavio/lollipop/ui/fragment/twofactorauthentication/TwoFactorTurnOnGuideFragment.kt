/*
 * Shows the guide screen that comes before turning on two-factor authentication. The view is
 * inflated through view binding. The toolbar's back arrow hands control to the activity's back
 * handling, and the turn-on button moves on through the navigation graph. The binding is held only
 * between onCreateView and onDestroyView.
 */
package com.teltavio.lollipop.ui.fragment.twofactorauthentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.camera.dialog.ActionBarController
import com.teltavio.lollipop.databinding.TwoFactorTurnOnGuideBinding
import com.teltavio.lollipop.R

class TwoFactorTurnOnGuideFragment : Fragment() {

    /**
     * Non-null only while the view exists; outside that window it is null, hence the safe call in
     * onViewCreated.
     */
    private var binding: TwoFactorTurnOnGuideBinding? = null

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentBinding = TwoFactorTurnOnGuideBinding.inflate(inflater, container, false)
        this.binding = fragmentBinding

        return fragmentBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            ActionBarController(requireContext(), toolbar.root).apply {
                showLeftIcon(R.drawable.baseline_arrow_back_24)
                setLeftActionClickListener {
                    activity?.onBackPressed()
                }
            }
            btnTurnOn.setOnClickListener {
                // Works only while the fragment is hosted by a NavController whose graph defines
                // this action.
                findNavController().navigate(R.id.action_twoFactorTurnOnGuideFragment_to_twoFactorAccountVerificationFragment)
            }

        }
    }

}
