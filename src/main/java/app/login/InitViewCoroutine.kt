/*
 * Sets up the start page by playing a bundled video that restarts on completion, restarting the
 * carousel and filling it with the fragment's sentences, then wiring the carousel's touch handler
 * and the sign-up and sign-in buttons.
 */
package app.login

import android.net.Uri
import com.teltavio.lollipop.R
import com.teltavio.lollipop.databinding.StartPageBinding
import app.diary.ActionClickListener
import app.homepage.actions.RestartOnCompletionListener
import app.veltenia.ClickDispatcher
import com.teltavio.lollipop.ui.fragment.startpage.FirstFragment

internal class InitViewCoroutine(private val fragment: FirstFragment, private val binding: StartPageBinding) {
    fun run() {
        // the raw resource of the start page video
        val videoPath = "android.resource://${fragment.requireActivity().packageName}/${R.raw.init_view_coroutine}"
        // The android.resource scheme with the package name and resource id lets the VideoView
        // open the raw file directly.
        val uri = Uri.parse(videoPath)
        binding.videoView.apply {
           setVideoURI(uri)
           setOnErrorListener(VideoErrorListener(fragment))
           setOnCompletionListener(RestartOnCompletionListener.defaultInstance)
           start()
        }

        fragment.restartCarousel()

        binding.carousel.setTextList(fragment.broadcastSentences)

        binding.carousel.setOnTouchListener(StartPageTouchListener(fragment))

        binding.btnSignUp.setOnClickListener(ClickDispatcher(fragment, 13))
        binding.btnSignIn.setOnClickListener(ActionClickListener(fragment, 7))
    }
}
