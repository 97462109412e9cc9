package app.login

import androidx.recyclerview.widget.LinearLayoutManager
import com.teltavio.lollipop.ui.fragment.startpage.FirstFragment
import com.bumptech.glide.f_2

internal class CarouselScrollCoroutine(private val fragment: FirstFragment) {
    suspend operator fun invoke() {
        // Never exits on its own and stops only when the coroutine is cancelled.
        while (true) {
            f_2.R(fragment.carouselDelay)
            // A null binding or carousel view skips this pass, and the loop keeps going.
            fragment.binding.let {
                it?.carouselView?.let {
                    val currentPosition = (it.getLayoutManager() as LinearLayoutManager).l1()
                    if (currentPosition < fragment.broadcastSentencesList.size - 1) {
                        it.p0(currentPosition + 1)
                    } else {
                        // At the last sentence it returns to position 0, so the carousel wraps
                        // around.
                        it.l0(0)
                    }
                }
            }
        }
    }
}
