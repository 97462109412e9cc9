/*
 * Endlessly advances the fragment's carousel one item per interval, smooth-scrolling forward and
 * snapping back to the start after the last sentence.
 */
package app.login

import androidx.recyclerview.widget.LinearLayoutManager
import com.teltavio.lollipop.ui.fragment.startpage.FirstFragment
import kotlinx.coroutines.delay

internal class CarouselScrollCoroutine(private val fragment: FirstFragment) {
    suspend operator fun invoke() {
        while (true) {
            delay(fragment.carouselIntervalMs)
            fragment.binding.let {
                it?.carousel?.let {
                    val currentPosition = (it.getLayoutManager() as LinearLayoutManager).findFirstVisibleItemPosition()
                    // With three sentences, positions 0 and 1 step forward and position 2 jumps to
                    // 0; a null binding or carousel skips the tick.
                    if (currentPosition < fragment.broadcastSentences.size - 1) {
                        it.smoothScrollToPosition(currentPosition + 1)
                    } else {
                        it.scrollToPosition(0)
                    }
                }
            }
        }
    }
}
