/*
 * Shows an album timeline screen with two linked horizontal lists: a row of month chips and a
 * paged strip of story highlights, one page per month that has stories on the server. refreshAll
 * loads data through the view model, fills both adapters and can queue the upload worker.
 * StoryUploadTaskManager callbacks drive the upload progress card and patch highlights on visible
 * pages as items are tagged. Tapping a month scrolls the highlight strip to the matching page, and
 * tapping a highlight opens ObveTiaActivity. The binding exists only between onCreateView and
 * onDestroyView, and the dialogs and popup are created in onViewCreated before refreshAll first
 * runs.
 */
package com.teltavio.lollipop.ui.fragment.albumpage.timeline

import app.pelvotra.BabyPopupListener
import app.pelvotra.PelvoFenScrollListener
import app.pelvotra.TimelineResultListener
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.ui.babies.BabyPickerPopup
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.ui.AlbumData
import com.teltavio.lollipop.data.ui.PelvoFenData
import com.teltavio.lollipop.data.ui.StoryUploadMedia
import com.teltavio.lollipop.data.ui.findClosestStoryMonthDataFromPosition
import com.teltavio.lollipop.ui.activity.ObveTiaActivity
import com.teltavio.lollipop.ui.customview.layoutmanager.CenterLayoutManager
import com.teltavio.lollipop.worker.StoryUploadTaskWorker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.teltavio.lollipop.databinding.FragmentAlbumTimelineBinding
import app.telrenia.PelvoFenPageViewHolder
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.manager.StoryUploadTaskManager
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.pelvofen.MonthIndicatorAdapter
import app.pelvofen.StoryMonthAdapter
import app.viewmodel2.PelvoTraViewModel

class PelvoTraFragment : Fragment() {
    private val tag = "PelvoTraFragment"

    val viewModel: PelvoTraViewModel by viewModel()

    /**
     * Nullable so that callbacks arriving after the view is gone find null and stop, rather than
     * touching a destroyed view.
     */
    private var binding: FragmentAlbumTimelineBinding? = null

    lateinit var babyNamePopupWindow: BabyPickerPopup
    private lateinit var uploadNetworkErrorAlertDialog: AlertDialog
    private lateinit var uploadCommonErrorAlertDialog: AlertDialog
    private lateinit var initErrorAlertDialog: AlertDialog

    /**
     * Month positions index viewModel.currentAlbum.storyMonths, the same list refreshAll submits
     * here. The highlight strip holds only months with server stories, so each month is mapped to
     * its strip page with highlightAdapter.findPosition.
     */
    val monthAdapter: MonthIndicatorAdapter =
        MonthIndicatorAdapter(
            object : MonthIndicatorAdapter.MonthClickListener {
                override fun onMonthClick(
                    monthData: AlbumData.StoryMonthData,
                    position: Int,
                ) {
                    // target month does not have any story
                    val targetStoryMonth = viewModel.currentAlbum.storyMonths[position]
                    // A month with no server story has no highlight page. The click is redirected
                    // to the nearest month that has one, and nothing happens if the helper returns
                    // null.
                    if (!targetStoryMonth.hasStoryInServer) {
                        // find the closest month with story
                        val index = viewModel.currentAlbum.findClosestStoryMonthDataFromPosition(position)
                        if (index != null) {
                            val binding = binding ?: return
                            // Posted so that the selection change and the chip scroll run on the
                            // next frame of the month list.
                            binding.rvStoryMonth.post {
                                monthAdapter.setSelectedPosition(index)
                                binding.rvStoryMonth.smoothScrollToPosition(index)
                            }
                            // Reads the redirected month from the adapter, which works because the
                            // adapter holds the same list as currentAlbum.storyMonths. A negative
                            // findPosition result skips the strip scroll.
                            val target = monthAdapter.currentList[index]
                            val highlightIndex = highlightAdapter.findPosition(target)
                            if (highlightIndex >= 0) {
                                binding.rvPelvoFen.smoothScrollToPosition(highlightIndex)
                            }
                        }
                        return
                    }

                    val binding = binding ?: return
                    binding.rvStoryMonth.post { monthAdapter.setSelectedPosition(position) }
                    // scroll the timeline to the target month
                    val highlightIndex = highlightAdapter.findPosition(targetStoryMonth)
                    if (highlightIndex >= 0) {
                        binding.rvPelvoFen.smoothScrollToPosition(highlightIndex)
                    }
                }
            },
        )

    /**
     * Attached to the repository inside refreshAll and detached in onDestroyView. Each callback
     * relaunches on the view lifecycle scope and rechecks the binding before it touches any view.
     */
    val storyUploadTaskManagerListener =
        object : StoryUploadTaskManager.Listener {
            override fun onProgress(
                progress: Int,
                totalCount: Int,
                storyUploadMediaList: List<StoryUploadMedia>,
            ) {
                viewLifecycleOwner.lifecycleScope.launch {
                    val binding = binding ?: return@launch

                    // While an upload runs, the add button is swapped for the progress card.
                    binding.ibAdd.visibility = View.GONE
                    binding.cvUploadProgress.visibility = View.VISIBLE
                    binding.tvUploadTitle.text = getString(R.string.upload_number_of_photos_title, totalCount.toString())
                    binding.progressIndicator.progress = progress

                    // The percentage picks the stage label. For example, 45 falls in 30 until 60
                    // and shows the step-2 text with "(45%)". Any value outside 0 until 100, such
                    // as 100, takes the else branch, which also hides the card.
                    binding.tvUploadStatus.text =
                        when (progress) {
                            in 0 until 30 -> {
                                "${getString(R.string.upload_step1_creating_cantainer)} ($progress%)"
                            }
                            in 30 until 60 -> {
                                "${getString(R.string.upload_step2_creating_photos)} ($progress%)"
                            }
                            in 60 until 100 -> {
                                "${getString(R.string.upload_step3_updating_container)} ($progress%)"
                            }
                            else -> {
                                binding.cvUploadProgress.visibility = View.GONE
                                "${getString(R.string.upload_step4_almostdone)} ($progress%)"
                            }
                        }

                    // Only media that reached STEP_TAG_CREATED can change highlights. At 100% the
                    // upload is done, so page patching is skipped.
                    val updatedStoryUploadMediaList =
                        storyUploadMediaList.filter { it.processStep == StoryUploadMedia.ProcessStep.STEP_TAG_CREATED }
                    if (updatedStoryUploadMediaList.isEmpty() || progress == 100) {
                        return@launch
                    }

                    // update story highlight
                    val updatedMonths = mutableListOf<AlbumData.StoryMonthData>()
                    // Only the distinct story dates are used. Each date is matched to the first
                    // month whose inclusive start..end range contains it, and dates that fit no
                    // month are dropped.
                    val updatedUploadMediaMap = updatedStoryUploadMediaList.groupBy { it.storyDateInMillis }
                    for ((timeInMillis, _) in updatedUploadMediaMap) {
                        val updatedStoryMonth =
                            viewModel.currentAlbum.storyMonths.firstOrNull { timeInMillis in it.startTimeInMillis..it.endTimeInMillis }
                        if (updatedStoryMonth != null) {
                            updatedMonths.add(updatedStoryMonth)
                        }
                    }

                    val localBinding = this@PelvoTraFragment.binding ?: return@launch
                    for (target in updatedMonths) {
                        val position = highlightAdapter.findPosition(target)
                        if (position >= 0) {
                            // findViewHolderForAdapterPosition returns only holders that are
                            // currently laid out, so pages that are off screen are skipped. Those
                            // pages get their data when their holder is bound again.
                            val viewHolder =
                                localBinding.rvPelvoFen.findViewHolderForAdapterPosition(position) as PelvoFenPageViewHolder?
                                    ?: continue
                            val currentHighlightStoryData = viewHolder.storyHighlights
                            // appendHighlightData builds the new list from the highlights the page
                            // already shows.
                            val newHighlightData = viewModel.appendHighlightData(currentHighlightStoryData)
                            // Submitting null first clears the page's list, so the new list
                            // replaces it whole instead of being diffed against the old one.
                            viewHolder.adapter.submitList(null)
                            viewHolder.adapter.submitList(newHighlightData)
                        }
                    }
                }
            }

            // Upload finished: restore the add button and hide the progress card.
            override fun onFinished() {
                viewLifecycleOwner.lifecycleScope.launch {
                    binding?.let { binding ->
                        binding.ibAdd.visibility = View.VISIBLE
                        binding.cvUploadProgress.visibility = View.GONE
                    }
                }
            }

            override fun onFailed(failureReason: StoryUploadMedia.FailureReason) {
                viewLifecycleOwner.lifecycleScope.launch {
                    binding?.let { binding ->
                        binding.ibAdd.visibility = View.VISIBLE
                        binding.cvUploadProgress.visibility = View.GONE

                        // Each dialog is shown only if it is not already up, so repeated failures
                        // do not stack dialogs. Other failure reasons show no dialog.
                        when (failureReason) {
                            StoryUploadMedia.FailureReason.NETWORK_ISSUE -> {
                                if (!uploadNetworkErrorAlertDialog.isShowing) {
                                    uploadNetworkErrorAlertDialog.show()
                                }
                            }
                            StoryUploadMedia.FailureReason.OTHER -> {
                                if (!uploadCommonErrorAlertDialog.isShowing) {
                                    uploadCommonErrorAlertDialog.show()
                                }
                            }
                            else -> {
                            }
                        }

                        // Reloads data after a failure but passes false, so no new upload work is
                        // queued from here.
                        refreshAll(binding, false)
                    }
                }
            }
        }

    /**
     * Pages are fetched lazily: the adapter calls loadHighlights for a month, and the loader
     * delegates to the view model.
     */
    val highlightAdapter =
        StoryMonthAdapter(
            object : StoryMonthAdapter.HighlightClickListener {
                override fun onHighlightClick(pelvoFenData: PelvoFenData) {
                    val context = requireContext()
                    val albumId = viewModel.currentAlbum.objectId
                    val storyId = pelvoFenData.storyId
                    // Opens the story viewer, passing the current album id and the tapped story's
                    // id as string-keyed extras.
                    startActivity(
                        Intent(context, ObveTiaActivity::class.java).apply {
                            putExtra("extra_key_album_id", albumId)
                            putExtra("extra_key_story_id", storyId)
                        },
                    )
                }
            },
            object : StoryMonthAdapter.HighlightLoader {
                override suspend fun loadHighlights(storyMonthData: AlbumData.StoryMonthData): List<PelvoFenData> {
                    return viewModel.fetchPelvoFenDataList(storyMonthData)
                }
            },
        )

    /**
     * Tracks the running refresh so that calls to refreshAll do not overlap.
     */
    private var refreshJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The layout is inflated and then bound, and the binding is kept until onDestroyView
        // clears it.
        val root = inflater.inflate(R.layout.fragment_album_timeline, container, false)
        val binding = FragmentAlbumTimelineBinding.bind(root)
        this.binding = binding

        return root
    }

    override fun onDestroyView() {
        // Detached before the binding is cleared, so the repository drops this listener along with
        // the view.
        viewModel.storyRepository.detachListener(storyUploadTaskManagerListener)
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The init error dialog cannot be cancelled, and its only button finishes the hosting
        // activity. A screen with no album or baby is therefore closed, not left empty.
        initErrorAlertDialog =
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.error_alert_title)
                .setMessage(R.string.init_data_error)
                .setPositiveButton(R.string.ok) { _, _ ->
                    requireActivity().finish()
                }
                .setCancelable(false)
                .create()

        // All dialogs are built here, before refreshAll or any upload callback can show them,
        // because they are lateinit.
        uploadCommonErrorAlertDialog =
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.error_alert_title)
                .setMessage(R.string.upload_common_error)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .create()

        uploadNetworkErrorAlertDialog =
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.error_alert_title)
                .setMessage(R.string.upload_network_error)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .create()

        // The popup must be set up here because refreshAll calls setBabies and setSelectedBaby on
        // it.
        this.binding?.let { binding ->
            babyNamePopupWindow =
                BabyPickerPopup(
                    requireContext(),
                    binding.root,
                    true,
                    BabyPopupListener(this, binding),
                )

            binding.ivIcon.setOnClickListener {
                findNavController().navigate(R.id.action_carePageFragment_to_cameraSettings)
            }

            binding.tvBabyName.setOnClickListener {
                BabyPickerPopup.showAtAnchor(babyNamePopupWindow, binding.tvBabyName)
            }

            binding.ibAdd.setOnClickListener {
                // Passes the current baby's id under "extra_key_baby_id" to the stories
                // destination.
                findNavController().navigate(R.id.action_carePageFragment_to_stories, bundleOf("extra_key_baby_id" to viewModel.currentBaby.objectId))
            }

            binding.rvStoryMonth.layoutManager = CenterLayoutManager(requireContext())
            binding.rvStoryMonth.adapter = monthAdapter
            // The snap helper makes the horizontal highlight strip settle on one month page at a
            // time.
            PagerSnapHelper().attachToRecyclerView(binding.rvPelvoFen)
            // Kept as a public lateinit field so it can be reached from outside this method. It is
            // valid only after onViewCreated has run.
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            binding.rvPelvoFen.layoutManager = layoutManager
            binding.rvPelvoFen.adapter = highlightAdapter
            binding.rvPelvoFen.addOnScrollListener(
                PelvoFenScrollListener(this@PelvoTraFragment, binding),
            )

            // The result listener is registered with this binding, under the request key shown
            // here.
            setFragmentResultListener(
                "MideNixFragment_request_key_finished",
                TimelineResultListener(this, binding),
            )

            // The first load passes true, so opening the screen also queues the upload worker.
            refreshAll(binding, true)
        }
    }

    lateinit var layoutManager: LinearLayoutManager

    /**
     * Does nothing while an earlier refresh is still active, so a call made during a refresh is
     * dropped together with its forceStartUploadTask flag. Otherwise it shows the loading overlay,
     * fetches, and then fills the popup, the name, the empty view and both adapters.
     */
    fun refreshAll(
        binding: FragmentAlbumTimelineBinding,
        forceStartUploadTask: Boolean,
    ) {
        if (refreshJob?.isActive == false || refreshJob == null) {
            refreshJob =
                viewLifecycleOwner.lifecycleScope.launch {
                    binding.flProgressing.visibility = View.VISIBLE

                    viewModel.fetchAll()

                    // The contains check keeps the listener from being attached more than once
                    // when refreshAll runs repeatedly.
                    if (!viewModel.storyRepository.listeners.contains(storyUploadTaskManagerListener)) {
                        viewModel.storyRepository.attachListener(storyUploadTaskManagerListener)
                    }

                    if (viewModel.currentAlbum == null || viewModel.currentBaby == null) {
                        if (!initErrorAlertDialog.isShowing) {
                            initErrorAlertDialog.show()
                        }
                    } else {
                        babyNamePopupWindow.setBabies(viewModel.babyList.toList())

                        val currentBaby = viewModel.currentBaby
                        val currentAlbum = viewModel.currentAlbum

                        babyNamePopupWindow.setSelectedBaby(currentBaby)
                        binding.tvBabyName.text = currentBaby.babyName

                        // With no months at all, the empty-state view is shown instead of the
                        // lists.
                        binding.clEmpty.visibility =
                            if (currentAlbum.storyMonths.isEmpty()) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }

                        monthAdapter.submitList(currentAlbum.storyMonths)

                        // After new data loads, the month selection resets to the first month
                        // (DEFAULT_INDEX 0).
                        monthAdapter.setSelectedPosition(DEFAULT_INDEX)

                        // update story highlight
                        highlightAdapter.submitList(null)
                        val months = viewModel.currentAlbum.storyMonths
                        highlightAdapter.submitList(months.filter { it.hasStoryInServer })

                        if (forceStartUploadTask) {
                            val request =
                                OneTimeWorkRequest.Builder(StoryUploadTaskWorker::class.java)
                                    .addTag("StoryUploadTaskWorker")
                                    .build()
                            // The work is unique under the name "StoryUploadTaskWorker" with KEEP,
                            // so if work with that name is still pending or running, this request
                            // is ignored.
                            WorkManager.getInstance(requireContext())
                                .enqueueUniqueWork("StoryUploadTaskWorker", ExistingWorkPolicy.KEEP, request)
                        }
                    }

                    // Runs after the fetch and update steps, including the error-dialog path, so
                    // the overlay covers the whole refresh.
                    binding.flProgressing.visibility = View.GONE
                }
        }
    }

    companion object {
        /**
         * The month position selected after each refresh.
         */
        const val DEFAULT_INDEX = 0
    }
}
