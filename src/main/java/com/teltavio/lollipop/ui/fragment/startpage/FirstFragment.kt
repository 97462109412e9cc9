/*
 * Builds the start screen and keeps its background video and text carousel in step with the
 * fragment lifecycle. onCreateView turns on edge-to-edge, makes Back finish the activity, loads
 * the broadcast sentences and gathers the required views into a StartPageBinding, or throws if one
 * is missing. onViewCreated then launches InitViewCoroutine on the view lifecycle scope.
 * restartCarousel keeps at most one CarouselScrollCoroutine job running. The video position is
 * saved in onPause and restored in onResume, and onStop stops playback; every callback reaches the
 * views through the nullable binding.
 */
package com.teltavio.lollipop.ui.fragment.startpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.customview.TextCarouselView
import com.google.android.material.button.MaterialButton
import com.teltavio.lollipop.databinding.StartPageBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.login.CarouselScrollCoroutine
import app.login.InitViewCoroutine
import app.media.EdgeToEdgeWindow

class FirstFragment : Fragment() {
    private val tag = "FirstFragment"
    /**
     * Carousel interval in milliseconds: 4 * 1000L gives 4000, that is four seconds.
     */
    val carouselIntervalMs: Long = 4 * 1000L
    /**
     * Set only when every required view was found; cleared in onDestroyView, so readers use safe
     * calls.
     */
    var binding: StartPageBinding? = null
    /**
     * Playback position in milliseconds captured in onPause; starts at 0, so the first resume
     * plays from the beginning.
     */
    private var videoPosition = 0
    /**
     * Filled in onCreateView before onViewCreated launches any coroutine; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var broadcastSentences: List<String>
    private var carouselJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val activity = requireActivity()
        EdgeToEdgeWindow.setEdgeToEdge(activity.window, true)
        // Registered against viewLifecycleOwner, so the callback is removed with the view; while
        // it is active, Back closes the activity.
        activity.onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            requireActivity().finish()
        }
        val broadcastArray = resources.getStringArray(R.array.broadcast_sentence_array)
        broadcastSentences = broadcastArray.toList()
        // Look up every required view; the id of the first missing one is reported
        val view = inflater.inflate(R.layout.start_page, container, false)
        // id always holds the last id looked up, so the error below names the first missing view;
        // if btn_sign_up is absent, it reports btn_sign_up.
        var id = R.id.btn_sign_in
        val btnSignIn = view.findViewById<MaterialButton>(id)
        if (btnSignIn != null) {
            id = R.id.btn_sign_up
            val btnSignUp = view.findViewById<MaterialButton>(id)
            if (btnSignUp != null) {
                id = R.id.carousel
                val carousel = view.findViewById<TextCarouselView>(id)
                if (carousel != null) {
                    id = R.id.tv_terms
                    // tv_terms is only checked for presence and is not stored in the binding.
                    if (view.findViewById<TextView>(id) != null) {
                        id = R.id.videoView
                        val videoView = view.findViewById<VideoView>(id)
                        if (videoView != null) {
                            // Assumes the root of start_page is a ConstraintLayout; any other root
                            // throws ClassCastException here.
                            val root = view as ConstraintLayout
                            binding = StartPageBinding(root, btnSignIn, btnSignUp, carousel, videoView)
                            return root
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    fun restartCarousel() {
        // Cancelling first ensures that two scroll loops never run at once after repeated calls.
        carouselJob?.cancel()
        // Tied to the view lifecycle, so the job also ends when the view is destroyed; calling
        // this while there is no view throws IllegalStateException.
        carouselJob = viewLifecycleOwner.lifecycleScope.launch {
            CarouselScrollCoroutine(this@FirstFragment)()
        }
    }

    override fun onDestroyView() {
        carouselJob?.cancel()
        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        // Falls back to 0 if the view is already gone.
        videoPosition = binding?.videoView?.currentPosition ?: 0
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding?.videoView?.let {
            // Seeks and starts only when the video is not already playing, so a video that is
            // still running is not jumped back.
            if (!it.isPlaying) {
                it.seekTo(videoPosition)
                it.start()
            }
        }
    }

    override fun onStop() {
        // Once stopped, isPlaying is false, so onResume seeks to the position saved by onPause,
        // which runs before onStop, and starts again.
        binding?.videoView?.stopPlayback()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the binding is null, initialisation is skipped entirely.
        binding?.let {
            viewLifecycleOwner.lifecycleScope.launch { InitViewCoroutine(this@FirstFragment, it).run() }
        }
    }

}
