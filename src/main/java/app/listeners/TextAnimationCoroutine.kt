/*
 * Cycles three captions on the loading overlay, changing one every two seconds.
 */
package app.listeners

import com.teltavio.lollipop.databinding.SearchBabyPhotosBinding
import kotlinx.coroutines.delay

suspend fun showTextAnimation(binding: SearchBabyPhotosBinding) {
    val ms = 2000L
    val textViewActionList = listOf(
        "The magic of AI is at your finger",
        "Let AI work its magic for you",
        "Get ready to be amazed"
    )

        binding.animationText.text = textViewActionList[0]
            delay(ms)

            binding.animationText.text = textViewActionList[1]
            delay(ms)

        // The loop continues from the third caption and repeats the same order, giving 0,1,2,0,1,2
        // and so on. It ends only when the coroutine is cancelled.
        while (true) {
            binding.animationText.text = textViewActionList[2]
            delay(ms)

            binding.animationText.text = textViewActionList[0]
            delay(ms)

            binding.animationText.text = textViewActionList[1]
            delay(ms)
        }
}
