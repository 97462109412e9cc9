/*
 * Shows the screen that follows two-factor activation, where the action bar's back arrow and the
 * add-method button both just trigger the activity's back handling. The fragment keeps no state
 * apart from its view binding, which exists only while the view does.
 */
package com.teltavio.lollipop.ui.fragment.twofactorauthentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.R
import app.camera.dialog.ActionBarController
import com.teltavio.lollipop.databinding.TwoFactorActivatedBinding

class TwoFactorActivatedFragment : Fragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so the views are not held once destroyed.
     */
    private var _binding: TwoFactorActivatedBinding? = null

    /**
     * Throws if read outside the view's lifetime.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = TwoFactorActivatedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        _binding?.apply {
            twoFactorActionBar.apply {
                // The controller is not stored anywhere; it only sets up the icon and the click
                // handler on the included action bar.
                ActionBarController(requireContext(), this.actionBar).apply {
                    showLeftIcon(R.drawable.ic_baseline_arrow_back_ios_24)
                    setLeftActionClickListener {
                        requireActivity().onBackPressed()
                    }
                }
            }

            // Leaves this screen the same way as the back arrow.
            twoFactorAddMethodBtn.setOnClickListener {
                requireActivity().onBackPressed()
            }
        }
    }
}
