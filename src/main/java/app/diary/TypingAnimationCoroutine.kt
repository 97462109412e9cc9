/*
 * Plays the typing tutorial as a fixed sequence. The title, date and content are typed one after
 * another with a pause after each, and only then is the continue button enabled, shown and
 * animated.
 */
package app.diary

import android.view.View
import app.util2.typingAnimation
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryTypingTutorialFragment
import com.teltavio.lollipop.databinding.AiDiaryTypingTutorialBinding
import kotlinx.coroutines.delay

suspend fun AiDiaryTypingTutorialFragment.startTypingAnimation(binding: AiDiaryTypingTutorialBinding) =
        binding.apply {
            // title
            tvTitle.typingAnimation(
                    getString(R.string.ai_diary_tutorial_typing_title), typingIntervalMs)
            delay(pauseMs)

            // date
            tvDate.typingAnimation(dateLabel, typingIntervalMs)
            delay(pauseMs)

            // content
            tvContent.typingAnimation(
                    getString(R.string.ai_diary_tutorial_typing_context), typingIntervalMs)
            delay(pauseMs)

            // show continue button
            lavContinueButton.isClickable = true
            // If the coroutine is cancelled during a delay, these lines never run and the button
            // stays as initTypingTutorialViews left it.
            lavContinueButton.visibility = View.VISIBLE
            lavContinueButton.playAnimation()
        }
