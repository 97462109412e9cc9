/*
 * Shows one camera's video summary settings and lets the user change them through click handlers
 * on the layout. The binding lives only between onCreateView and onDestroyView, so all view access
 * happens in onViewCreated and in observers tied to viewLifecycleOwner. Changes are sent through
 * VideoSummaryViewModel extension calls. The schedules LiveData then redraws the duration and
 * on/off rows, with "NA" standing in until any schedule exists. A second LiveData,
 * generationEnabled, drives the pull-to-refresh spinner.
 */
package com.teltavio.lollipop.videosummary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.teltavio.lollipop.ActionBarBaseActivity
import com.teltavio.lollipop.R

import com.teltavio.lollipop.databinding.FragmentVideoSummarySettingsBinding

import app.util2.argument

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import videosummary.VideoSummaryViewModel
import videosummary.launchDataLoad
import videosummary.setVideoDurationCoroutine
import videosummary.getEnableFromResId
import videosummary.selectActivation
import videosummary.syncSchedules

/**
 * Video summary settings.
 */
class VideoSummarySettingsFragment : Fragment() {
    /**
     * Non-null only while the view exists, so any use of binding!! before onCreateView or after
     * onDestroyView throws.
     */
    private var binding: FragmentVideoSummarySettingsBinding? = null

    /**
     * Falls back to an empty string when the fragment arguments carry no camera_id.
     */
    private val cameraId: String by argument(ARG_CAMERA_ID, "")

    /**
     * Created lazily on first access, so the camera id is read from the arguments at that moment
     * and passed to the view model's constructor.
     */
    val viewModel: VideoSummaryViewModel by viewModel {
        parametersOf(cameraId)
    }

    companion object {
        private const val ARG_CAMERA_ID = "camera_id"
    }

    /** Explains what a video summary is. */
    private fun VideoSummaryViewModel.showDescription() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.video_summary_description)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /** Asks for the summaries' duration (starting from the shown one) and saves it to every schedule. */
    private fun VideoSummaryViewModel.selectDuration(current: String) {
        // Pre-fills only the leading digits of the shown text, so a label such as "15" followed by
        // the units string starts the field at "15".
        val input = EditText(requireContext()).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setText(current.takeWhile { it.isDigit() })
        }
        // If the entered text is empty or too large for an Int, toIntOrNull returns null and
        // pressing OK saves nothing.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.setting_video_summary_duration)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ ->
                input.text.toString().toIntOrNull()?.let { duration ->
                    viewModelScope.launch {
                        // Runs in the view model's scope rather than the view's, so the save is
                        // not cancelled when this fragment's view is destroyed.
                        launchDataLoad { setVideoDurationCoroutine(this@selectDuration, duration) }
                    }
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = FragmentVideoSummarySettingsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding!!.apply {
            swipeRefresh.setOnRefreshListener {
                // Refresh the information.
                viewModel.syncSchedules()
            }

            descriptionText.setOnClickListener {
                viewModel.showDescription()
            }

            durationContainer.setOnClickListener {
                // "NA" is the placeholder the schedules observer writes when the list is empty, so
                // no dialog opens before there is data to edit.
                if (durationText.text.toString() == "NA") {
                    return@setOnClickListener
                }
                viewModel.selectDuration(durationText.text.toString())
            }

            autoGenEnableContainer.setOnClickListener {
                // Same placeholder guard as the duration row.
                if (autoGenEnableText.text.toString() == "NA") {
                    return@setOnClickListener
                }
                // The view model turns the shown on/off label back into a value, and that value is
                // passed to selectActivation.
                viewModel.selectActivation(viewModel.getEnableFromResId(autoGenEnableText.text.toString()))
            }

            playHistoryContainer.setOnClickListener {
                // Uses the transition fragment's action to reach the history screen, carrying the
                // same camera id.
                findNavController().navigate(VideoSummaryTransitionFragmentDirections
                        .actionVideoSummaryTransitionFragmentToMainVideoSummaryHistoryFragment(cameraId))
            }
        }

        viewModel.schedules.observe(viewLifecycleOwner, Observer { schedules ->
            binding!!.durationText.apply {
                // Only the first two schedules are compared. For durations [10, 20] the row is
                // made INVISIBLE but still holds "10" plus the units, so its click handler still
                // opens a dialog pre-filled with 10.
                if (schedules.isNotEmpty()) {
                    // If both are identical, take any one.
                    val duration = schedules[0].duration
                    // If not identical, hide the value.
                    visibility = if (schedules.size < 2 || schedules[0].duration == schedules[1].duration) {
                        View.VISIBLE
                    } else {
                        // INVISIBLE rather than GONE keeps the row's layout space.
                        View.INVISIBLE
                    }
                    val units = getString(R.string.video_summary_detail_units)
                    text = "%s%s".format(duration, units)
                } else {
                    visibility = View.VISIBLE
                    text = "NA"
                }
            }
            binding!!.autoGenEnableText.apply {
                if (schedules.isNotEmpty()) {
                    // If both are identical, take any one.
                    val enable = schedules[0].enable
                    // If not identical, hide the value.
                    visibility = if (schedules.size < 2 || schedules[0].enable == schedules[1].enable) {
                        // Same comparison as the duration row, applied to the enable flags of the
                        // first two schedules.
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                    text = if (enable) {
                        getString(R.string.video_summary_detail_on)
                    } else {
                        getString(R.string.video_summary_detail_off)
                    }
                } else {
                    visibility = View.VISIBLE
                    text = "NA"
                }
            }
        })

        // The spinner state follows generationEnabled, so it does not stop merely because a
        // refresh finished.
        viewModel.generationEnabled.observe(viewLifecycleOwner, Observer { enabled ->
            binding!!.swipeRefresh.isRefreshing = enabled
        })

        // Set title for the toolbar.
        (activity as? ActionBarBaseActivity)?.let {
            // The title is set only when the hosting activity is an ActionBarBaseActivity; in any
            // other host the toolbar keeps its current title.
            it.toolbarHelper.setTitle(getString(R.string.video_summary))
        }
    }
}
