/*
 * Shows guidance on turning off two-factor authentication. The fragment inflates its layout,
 * routes the action bar's back arrow to the activity's back handling, and wires two text views to
 * navigation-graph destinations. It keeps no state apart from its view binding.
 */
package com.teltavio.lollipop.ui.fragment.twofactorauthentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.R
import app.camera.dialog.ActionBarController
import com.teltavio.lollipop.databinding.TwoFactorTurnOffGuideBinding

/**
 * The back arrow goes back. The turn-off text and the contact link navigate forward.
 */
class TwoFactorTurnOffGuideFragment : Fragment() {
    /**
     * Holds the binding only while the view exists, so a fragment on the back stack does not keep
     * stale views.
     */
    private var _binding: TwoFactorTurnOffGuideBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = TwoFactorTurnOffGuideBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Releases the views while the fragment instance may still be kept in the back stack.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding?.apply {
            twoFactorActionBar.apply {
                // Configured in place and not stored; only the back arrow is set up.
                ActionBarController(requireContext(), this.actionBar).apply {
                    showLeftIcon(R.drawable.ic_baseline_arrow_back_ios_24)
                    setLeftActionClickListener {
                        requireActivity().onBackPressed()
                    }
                }
            }

            // Navigates by raw action id, so no arguments go to the verification screen.
            twoFactorTurnOffTv.setOnClickListener {
                // To Account Verification Fragment, which turns it off with the current password
                findNavController().navigate(R.id.action_twoFactorTurnOffGuideFragment_to_twoFactorAccountVerificationFragment)
            }

            // Uses the generated Directions action, which takes no arguments here.
            twoFactorContactTv.setOnClickListener {
                // To Contact Us Fragment
                findNavController().navigate(TwoFactorTurnOffGuideFragmentDirections.actionTwoFactorTurnOffGuideToContactUs())
            }
        }
    }
}
