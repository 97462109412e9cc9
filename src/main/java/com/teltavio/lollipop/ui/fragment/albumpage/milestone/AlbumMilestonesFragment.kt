/*
 * Shows a three-column grid of well-known tags fetched through the repository of the Koin-provided
 * RepositoryViewModel. The binding exists only between onCreateView and onDestroyView. The adapter
 * is a fragment field, so a recreated view's RecyclerView is given the same adapter along with the
 * items it already holds.
 */
package com.teltavio.lollipop.ui.fragment.albumpage.milestone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.teltavio.lollipop.databinding.FragmentAlbumMilestonesBinding
import app.ui.gridspacing.GridSpacingDecoration
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import taglist.WellKnownTagAdapter
import app.viewmodel2.RepositoryViewModel
import app.repository.fetchWellKnownTagDataList

class AlbumMilestonesFragment : Fragment() {

    private var binding: FragmentAlbumMilestonesBinding? = null

    /**
     * The adapter belongs to the fragment, not the view, so it survives view recreation; the tags
     * are added only while it is still empty.
     */
    val adapter = WellKnownTagAdapter()

    val viewModel: RepositoryViewModel by viewModel()

    override fun onDestroyView() {
        // Clearing the reference stops the fragment from holding on to the destroyed view
        // hierarchy while it lives on without a view.
        binding = null
        super.onDestroyView()
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * root itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = FragmentAlbumMilestonesBinding.inflate(inflater, container, false).run {
        binding = this
        root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.run {
            recyclerView.addItemDecoration(GridSpacingDecoration())
            recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
            recyclerView.adapter = adapter

            // The coroutine is tied to the view's lifecycle, so it is cancelled when the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                var index = DEFAULT_INDEX
                // The emptiness check runs on the fetched result, so a fetch is made on every view
                // creation. Its result is dropped when the adapter already holds items. Otherwise
                // each tag goes to addAt with indices 0, 1, 2, ... in list order.
                viewModel.repo.fetchWellKnownTagDataList().takeIf { adapter.itemCount == 0 }?.forEach {
                    adapter.addAt(it, index++)
                }
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

}
