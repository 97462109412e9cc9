/*
 * Acts as an entry point with no view of its own: in onCreate it reads the hosting activity's
 * intent extras and moves on to the screen they select. A missing or empty camera_id shows a toast
 * and finishes the activity. Otherwise a summary_id goes to the player, and the jump_to_settings
 * flag chooses between the settings and list screens.
 */
package com.teltavio.lollipop.videosummary

import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.teltavio.lollipop.R

class VideoSummaryTransitionFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoSummaryId = requireActivity().intent.getStringExtra("summary_id")
        val cameraId = requireActivity().intent.getStringExtra("camera_id")
        if (cameraId.isNullOrEmpty()) {
            Toast.makeText(requireActivity(), getString(R.string.sync_camera_list_error_message), Toast.LENGTH_SHORT).show()
            requireActivity().finish()
        } else if (videoSummaryId != null) {
            val args = Bundle().apply { putString("video_summary_id", videoSummaryId) }
            findNavController().navigate(R.id.action_videoSummaryTransitionFragment_to_mainVideoSummaryPlayerFragment, args)
        } else {
            // Defaults to false, so an intent without this extra opens the list screen.
            val jumpToSettings = requireActivity().intent.getBooleanExtra("jump_to_settings", false)
            if (jumpToSettings) {
                val args = Bundle().apply { putString("camera_id", cameraId) }
                findNavController().
                        navigate(R.id.action_videoSummaryTransitionFragment_to_mainVideoSummarySettingsFragment, args)
            } else {
                // The list and settings destinations receive the camera id under the same
                // "camera_id" key.
                val args = Bundle().apply { putString("camera_id", cameraId) }
                findNavController().
                        navigate(R.id.action_videoSummaryTransitionFragment_to_mainVideoSummaryListFragment, args)
            }
        }
    }
}
