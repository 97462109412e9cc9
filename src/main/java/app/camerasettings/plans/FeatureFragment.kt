/*
 * Shows one feature page chosen by the "position" argument. Positions 0 to 7 each set a title and
 * description string; every one except 6 plays an endlessly looping Lottie asset, and position 6
 * plays a bundled raw video instead. For the video page, a coroutine tied to the view lifecycle
 * polls every 100 ms until the VideoView reports playing, and only then reveals the video
 * container. onPause cancels that poll and hides the container, and onResume restarts polling and
 * playback. The stored position is how those lifecycle callbacks know they are on the video page.
 */
package app.camerasettings.plans

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.teltavio.lollipop.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FeatureFragment : Fragment(R.layout.feature_fragment) {

    /**
     * Stays -1 until onViewCreated reads the argument, and remains -1 when the argument is
     * missing, so the pause and resume handlers then do nothing.
     */
    private var position: Int = -1

    /**
     * Kept so that a new poll cancels the previous one and so that onPause can stop it.
     */
    private var pollJob: Job? = null

    // Polls the video until it plays, then shows its container.
    private fun showVideoWhenPlaying() {
        // Each check follows a 100 ms delay, so the container appears at most about 100 ms after
        // playback begins. If the video already reports playing when the loop starts, the body
        // never runs and this call does not change the container.
        val videoView = this.requireView().findViewById<VideoView>(R.id.videoView_snapcute)
        // Cancelling first ensures only one polling loop runs at a time.
        pollJob?.cancel()
        // Running in the view lifecycle scope also ends the loop when the view is destroyed.
        pollJob = viewLifecycleOwner.lifecycleScope.launch {
            while (!videoView.isPlaying) {
                delay(100)
                if (videoView.isPlaying) {
                    this@FeatureFragment.requireView()
                        .findViewById<ConstraintLayout>(R.id.cl_video_container)
                        .visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        pollJob?.cancel()
        // Hiding the container here means it is revealed again only by polling after onResume
        // restarts playback.
        if (position == 6) {
            this.requireView()
                .findViewById<ConstraintLayout>(R.id.cl_video_container)
                .visibility = View.INVISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        if (position == 6) {
            // Polling starts before start() so that the switch to playing is caught.
            showVideoWhenPlaying()
            this.requireView().findViewById<VideoView>(R.id.videoView_snapcute).start()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no arguments or no "position" key, the layout keeps its default text and position
        // stays -1.
        val arguments = arguments ?: return
        if (!arguments.containsKey("position")) return
        position = arguments.getInt("position")

        // Positions outside 0 to 7 set no text.
        when(arguments.getInt("position")) {
            0 -> {
                this.requireView().findViewById<TextView>(R.id.tv_feature_title)
                    .text = this.getString(R.string.feature_fragment_text_10)
                this.requireView().findViewById<TextView>(R.id.tv_feature_description)
                    .text = this.getString(R.string.feature_fragment_text_3)
            }
            1 -> {
                this.requireView().findViewById<TextView>(R.id.tv_feature_title)
                    .text = this.getString(R.string.ultra_care_plan_presenter_text_10)
                this.requireView().findViewById<TextView>(R.id.tv_feature_description)
                    .text = this.getString(R.string.feature_fragment_text)
            }
            2 -> {
                this.requireView().findViewById<TextView>(R.id.tv_feature_title)
                    .text = this.getString(R.string.feature_fragment_text_9)
                this.requireView().findViewById<TextView>(R.id.tv_feature_description)
                    .text = this.getString(R.string.feature_fragment_text_2)
            }
            3 -> {
                this.requireView().findViewById<TextView>(R.id.tv_feature_title)
                    .text = this.getString(R.string.feature_fragment_text_12)
                this.requireView().findViewById<TextView>(R.id.tv_feature_description)
                    .text = this.getString(R.string.feature_fragment_text_5)
            }
            4 -> {
                this.requireView().findViewById<TextView>(R.id.tv_feature_title)
                    .text = this.getString(R.string.feature_fragment_text_14)
                this.requireView().findViewById<TextView>(R.id.tv_feature_description)
                    .text = this.getString(R.string.feature_fragment_text_7)
            }
            5 -> {
                this.requireView().findViewById<TextView>(R.id.tv_feature_title)
                    .text = this.getString(R.string.feature_fragment_text_13)
                this.requireView().findViewById<TextView>(R.id.tv_feature_description)
                    .text = this.getString(R.string.feature_fragment_text_6)
            }
            6 -> {
                this.requireView().findViewById<TextView>(R.id.tv_feature_title)
                    .text = this.getString(R.string.feature_fragment_text_15)
                this.requireView().findViewById<TextView>(R.id.tv_feature_description)
                    .text = this.getString(R.string.feature_fragment_text_8)
            }
            7 -> {
                this.requireView().findViewById<TextView>(R.id.tv_feature_title)
                    .text = this.getString(R.string.feature_fragment_text_11)
                this.requireView().findViewById<TextView>(R.id.tv_feature_description)
                    .text = this.getString(R.string.feature_fragment_text_4)
            }
        }

        // Position 6 and unknown positions get an empty path; position 6 uses the video branch
        // below instead.
        val path = when(arguments.getInt("position")) {
            0 -> "care_page_critical_event.json"
            1 -> "care_page_breathing.json"
            2 -> "care_page_cvr.json"
            3 -> "care_page_sleep_position.json"
            4 -> "care_page_sleep_status_video.json"
            5 -> "care_page_sleep_analysis.json"
            7 -> "care_page_parent_team.json"
            else -> ""
        }

        // A repeatCount of -1 is Lottie's infinite repeat, so the animation loops for as long as
        // the view lives.
        if (arguments.getInt("position") != 6) {
            val animationView = this.requireView().findViewById<LottieAnimationView>(R.id.animation_json)
            animationView.apply {
                visibility = View.VISIBLE
                setAnimation(path)
                repeatCount = -1
                playAnimation()
                adjustViewBounds
            }
        } else {
            // On the video page the animation view is made visible but given no animation.
            this.requireView().findViewById<LottieAnimationView>(R.id.animation_json).apply {
                visibility = View.VISIBLE
            }

            this.requireView().findViewById<ConstraintLayout>(R.id.cl_video_container).apply {
                // Clips the video to the container's outline, such as rounded corners from its
                // background.
                clipToOutline = true
            }

            val videoView = this.requireView().findViewById<VideoView>(R.id.videoView_snapcute)
            videoView.apply {
                // The video comes from the app's own raw resource, addressed by an
                // android.resource URI built from the package name and resource id.
                setVideoURI(Uri.parse("android.resource://${this@FeatureFragment.requireContext().packageName}/${R.raw.feature_fragment}"))
                // Looping is set in the prepared callback because that is where the MediaPlayer is
                // handed over.
                setOnPreparedListener { mediaPlayer ->
                    mediaPlayer.isLooping = true
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog.
                // The container then stays hidden, and polling continues until pause or view
                // destruction.
                setOnErrorListener { _, _, _ ->
                    true
                }
                showVideoWhenPlaying()
                start()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object{

    }
}
