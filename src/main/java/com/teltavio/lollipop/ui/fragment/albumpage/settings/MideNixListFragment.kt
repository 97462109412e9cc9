/*
 * Lists babies from the view model in a RecyclerView and opens the detail destination for the
 * tapped baby with the remove option shown. The adapter belongs to the fragment, not the view, and
 * is reattached each time onViewCreated runs. The list is fetched in a view-lifecycle coroutine
 * that shows the progress overlay around the suspending getBabyList call. The toolbar's left
 * button navigates to album settings.
 */
package com.teltavio.lollipop.ui.fragment.albumpage.settings

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import viewmodel2.MideNixViewModel
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.databinding.BabyProfileListBinding
import app.decoration.SpacedDividerDecoration
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.cyronix.adapter.BabyListAdapter

class MideNixListFragment : Fragment() {

    private var binding: BabyProfileListBinding? = null

    /**
     * Resolved lazily through Koin on first access, with a single string passed as the definition
     * parameter.
     */
    val viewModel by viewModel<MideNixViewModel> { parametersOf("") }

    val adapter = BabyListAdapter(object : BabyListAdapter.ItemInteractionListener {
        override fun onItemClick(baby: Baby) {
            // Navigates by destination id with a plain bundle, so the argument keys aren't checked
            // at compile time the way generated directions are.
            findNavController().navigate(R.id.mideNixDetailFragment, bundleOf("arg_baby_id" to baby.objectId, "arg_is_remove_ui_shown" to true))
        }
    })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = BabyProfileListBinding.inflate(inflater, container, false).run {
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
            toolbar.setLeftButtonOnClickListener {
                findNavController().navigate(MideNixListFragmentDirections.actionFromMideNixListFragmentToAlbumSettingsFragment2())
            }

            recyclerView.run {
                val typedValue = TypedValue()
                requireActivity().apply {
                    // With resolveRefs true, resourceId is filled only when the attribute points
                    // at a color resource, and getColor below relies on that.
                    theme.resolveAttribute(
                        R.attr.colorThemePrimary,
                        typedValue,
                        true
                    )
                }

                val toolbarBackgroundColor = ContextCompat.getColor(requireActivity(), typedValue.resourceId)
                val dividerColor = requireContext().getColor(R.color.White_BFFFFFFF)

                addItemDecoration(SpacedDividerDecoration(dividerColor, toolbarBackgroundColor))

                layoutManager = LinearLayoutManager(requireContext())
                // Qualified so the fragment's adapter is assigned, not the RecyclerView's own
                // adapter property that is in scope inside run.
                adapter = this@MideNixListFragment.adapter
            }
            // Tied to the view lifecycle, so the load is cancelled when the view is destroyed. If
            // getBabyList throws, the line that hides the overlay is never reached.
            viewLifecycleOwner.lifecycleScope.launch {
                flProgressing.visibility = View.VISIBLE
                adapter.updateData(viewModel.getBabyList())
                flProgressing.visibility = View.GONE
            }
        }
    }
}
