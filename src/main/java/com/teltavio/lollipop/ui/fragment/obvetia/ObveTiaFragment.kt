/*
 * Shows one story as two linked horizontal lists, a tag strip and a snapping media list, both
 * filled from the activity-scoped view model. refreshAll is the single loading path. It clears
 * both adapters, optionally refetches media, builds the tag list from the story and its media,
 * then restores the selected position in both lists. The media adapter's refresh callback and the
 * detail dialog's callback both lead back into that path, while tag clicks only move the
 * selection. The binding exists only between onCreateView and onDestroyView, so every use goes
 * through the nullable reference.
 */
package com.teltavio.lollipop.ui.fragment.obvetia

import app.obvetia.ObveTiaDetailDialogFragment
import app.obvetia.PageScrollListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.ui.MediaData
import com.teltavio.lollipop.data.ui.StoryData
import com.teltavio.lollipop.data.ui.generatedWithOtherTagType
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.teltavio.lollipop.databinding.StoryBinding
import decoration.SpacingItemDecoration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.storymedia.StoryTagAdapter
import app.storymedia.TagAdapter
import app.sylara.ObveTiaViewModel
import app.sylara.deleteStory
import app.sylara.fetchMediaDataList

class ObveTiaFragment : Fragment() {

    private val tag = "PelvoTraFragment"

    private var binding: StoryBinding? = null

    /**
     * Shared by both lists. Position i in the tag list matches position i in the media list,
     * because refreshAll gives both adapters the same list.
     */
    private var selectedIndex: Int = INITIAL_POSITION

    private val viewModel: ObveTiaViewModel by activityViewModel()

    /**
     * Built in onViewCreated. Being lateinit, reading it before then throws.
     */
    private lateinit var errorAlertDialog: AlertDialog

    /**
     * Kept so refreshAll can ignore calls while a load is running. It is launched in the view
     * lifecycle scope, so it is cancelled when the view is destroyed.
     */
    private var refreshJob: Job? = null

    /**
     * Assigned in onViewCreated and null before that.
     */
    var layoutManager: LinearLayoutManager? = null

    companion object {
        private const val INITIAL_POSITION = 0
    }

    /**
     * A tag click selects that tag and jumps the media list to the same index without reloading
     * anything.
     */
    val tagAdapter: TagAdapter = TagAdapter(
        object : TagAdapter.OnTagInteractionListener {
            override fun onTagClick(tag: StoryData.Tag, position: Int) {
                this@ObveTiaFragment.selectedIndex = position
                tagAdapter.setSelectedPosition(position)
                binding?.mediaRecyclerView?.scrollToPosition(position)
            }
        },
    )

    private val mediaAdapter: StoryTagAdapter = StoryTagAdapter(
        listener = object : StoryTagAdapter.TagListener {
            override fun onMediaClick(
                tag: StoryData.Tag,
                data: MediaData,
                index: Int,
            ) {
                // Opens the detail dialog for the tapped media. The trailing lambda calls
                // refresh() with force false, so it rebuilds from the media list already held by
                // the view model.
                ObveTiaDetailDialogFragment.showDialogFragment(
                    tag,
                    index,
                    parentFragmentManager,
                ) { refresh()
                }
            }
        },
        mediaSource = object : StoryTagAdapter.MediaSource {
            // Keeps the items whose objectId is in the tag's id list, newest capture first. For
            // example, captures at 100, 300 and 200 come out as 300, 200, 100.
            override fun loadMediaForTag(tag: StoryData.Tag): List<MediaData> =
                viewModel.mediaDataList
                    .filter { mediaData ->
                        tag.mediaObjectIdList.contains(mediaData.objectId)
                    }
                    .sortedByDescending { it.captureTimeInMillis }

            override fun onRefresh() {
                // force = true makes the media list be fetched again before the story.
                binding?.refreshAll(force = true)
            }
        }
    )

    private fun StoryBinding.refreshAll(force: Boolean) {
        // A call made while a load is active is dropped, even if it asks for force. It is not
        // queued.
        if (refreshJob?.isActive == true) return
        refreshJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            flProgressing.isVisible = true
            // Clearing first means the progress overlay shows over empty lists rather than stale
            // items.
            tagAdapter.submitList(emptyList())
            mediaAdapter.submitList(emptyList())

            if (force) {
                viewModel.fetchMediaDataList()
            }
            // If fetchStoryData gives null, both lists stay empty and only the overlay is hidden.
            viewModel.fetchStoryData()?.let { story ->
                // no media left for this story: remove it and leave the screen
                if (viewModel.mediaDataList.isEmpty()) {
                    viewModel.deleteStory()
                    requireActivity().finish()
                    // This leaves only the let block, so the overlay is still hidden afterwards.
                    return@let
                }

                val list = story.generatedWithOtherTagType(
                    requireContext(),
                    viewModel.mediaDataList,
                )
                tagAdapter.submitList(list)
                // show the story date as the toolbar title
                toolbar.setTitle(
                    SimpleDateFormat(
                        "MMM dd, yyyy",
                        Locale.getDefault(),
                    ).format(Date(story.storyDateInMillis))
                )

                // The same list as the tag adapter, which keeps the indices of both lists aligned.
                mediaAdapter.submitList(list)
                // Clamps a stored index that no longer fits. For example, selectedIndex 5 with 3
                // tags becomes 2.
                if (selectedIndex >= list.size) selectedIndex = list.size - 1
                tagAdapter.setSelectedPosition(selectedIndex)
                // Posted so the scroll runs after the lists have laid out the submitted items.
                tagRecyclerView.post {
                    tagRecyclerView.scrollToPosition(selectedIndex)
                }
                mediaRecyclerView.post {
                    mediaRecyclerView.scrollToPosition(selectedIndex)
                }
            }
            flProgressing.isVisible = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return StoryBinding.inflate(inflater, container, false).apply {
            binding = this
        }.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        MaterialAlertDialogBuilder(
            requireContext(),
            0,
        ).apply {
            setTitle(R.string.no_valid_asset_exist_dialog_title)
            setMessage(R.string.no_valid_asset_exist_dialog_message)
            setPositiveButton(R.string.got_it_capital) { _, _ ->
                requireActivity().finish()
            }
            // With no cancel, the user can only leave through the button, which finishes the
            // activity.
            setCancelable(false)
        }.create().let {
            errorAlertDialog = it
        }

        binding?.apply {

            toolbar.setLeftButtonOnClickListener {
                requireActivity().finish()
            }

            LinearLayoutManager(
                requireContext(),
                RecyclerView.HORIZONTAL,
                false,
            ).apply {
                tagRecyclerView.layoutManager = this
            }
            tagRecyclerView.adapter = tagAdapter
            tagRecyclerView.addItemDecoration(SpacingItemDecoration())
            // The media list settles on one item at a time.
            LinearSnapHelper().attachToRecyclerView(mediaRecyclerView)

            layoutManager = LinearLayoutManager(
                requireContext(),
                RecyclerView.HORIZONTAL,
                false,
            )

            mediaRecyclerView.layoutManager = layoutManager
            mediaRecyclerView.adapter = mediaAdapter
            mediaRecyclerView.addOnScrollListener(
                PageScrollListener(this@ObveTiaFragment, this),
            )

            // Without both ids no story can be loaded, so the blocking error dialog is shown
            // instead.
            if (viewModel.albumId.isEmpty() || viewModel.storyId.isEmpty()) {
                if (!errorAlertDialog.isShowing) {
                    errorAlertDialog.show()
                    return@apply
                }
            }
            refresh(true)
        }
    }

    internal fun refresh(force: Boolean = false) {
        binding?.refreshAll(force)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so later binding?. calls do nothing and the destroyed views are not held.
        binding = null
    }
}
