/*
 * Shows the album settings screen, where each of the two buttons navigates to another destination
 * through the generated directions. The view binding exists only from onCreateView to
 * onDestroyView, and the click listeners are attached in onViewCreated once it is set.
 */
package com.teltavio.lollipop.ui.fragment.albumpage.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.databinding.AlbumSettingsBinding

class AlbumSettingsFragment : Fragment() {

    /**
     * Nullable so onDestroyView can drop it, because the fragment can outlive its view and keeping
     * the binding would hold on to the old view hierarchy.
     */
    private var binding: AlbumSettingsBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = AlbumSettingsBinding.inflate(inflater, container, false).run {
        binding = this
        root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.run {
            firstButton.setOnClickListener {
                findNavController().navigate(
                    AlbumSettingsFragmentDirections.actionFromSettingFragmentToCyroNixFragment()
                )
            }
            secondButton.setOnClickListener {
                findNavController().navigate(
                    AlbumSettingsFragmentDirections.actionFromSettingFragmentToRemoveBabyFragment()
                )
            }
        }
    }

}
