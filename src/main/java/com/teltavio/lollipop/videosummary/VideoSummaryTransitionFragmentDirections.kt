package com.teltavio.lollipop.videosummary

import android.os.Bundle
import androidx.navigation.NavDirections
import com.teltavio.lollipop.R

/** The navigation actions of nav_graph_video_summary that take arguments (as Safe Args writes them). */
class VideoSummaryTransitionFragmentDirections private constructor() {

    private data class ActionToHistory(val cameraId: String) : NavDirections {
        override val actionId: Int = R.id.action_videoSummaryTransitionFragment_to_mainVideoSummaryHistoryFragment
        override val arguments: Bundle get() = Bundle().apply { putString("camera_id", cameraId) }
    }

    companion object {
        /** The camera's past summaries (the list page). */
        fun actionVideoSummaryTransitionFragmentToMainVideoSummaryHistoryFragment(cameraId: String): NavDirections =
            ActionToHistory(cameraId)
    }
}
