package app.login

import android.net.Uri
import app.databinding.StartPageBinding
import app.diary.ActionClickListener
import app.homepage.actions.RestartOnCompletionListener
import app.veltenia.ClickDispatcher
import com.teltavio.lollipop.ui.fragment.startpage.FirstFragment

internal class InitViewCoroutine(private val fragment: FirstFragment, private val binding: StartPageBinding) {
    fun run() {
        // 2131951640 is the raw resource id of the start page video
        val videoPath = "android.resource://${fragment.requireActivity().packageName}/2131951640"
        val uri = Uri.parse(videoPath)
        binding.videoView.apply {
           setVideoURI(uri)
           // Errors go to the fragment-based listener. Completion is handled by the shared
           // listener instance.
           setOnErrorListener(VideoErrorListener(fragment))
           setOnCompletionListener(RestartOnCompletionListener.INSTANCE)
           start()
        }

        fragment.startCarousel()

        // The carousel shows the fragment's sentence list. Its scroll bound uses the same list.
        binding.carouselView.setTextList(fragment.broadcastSentencesList)

        binding.carouselView.setOnTouchListener(StartPageTouchListener(fragment))

        binding.primaryButton.setOnClickListener(ClickDispatcher(fragment, 13))
        binding.secondaryButton.setOnClickListener(ActionClickListener(fragment, 7))
    }
}
