/*
 * Turns the fragment's loading flag into UI. On true it plays the bubbles animation, starts the
 * caption coroutine and shows the overlay. On false it cancels that coroutine and hides the
 * overlay.
 */
package app.listeners

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.teltavio.lollipop.R
import com.teltavio.lollipop.babyalbum.SearchBabyPhotosFragment
import com.teltavio.lollipop.databinding.SearchBabyPhotosBinding
import com.bumptech.glide.Glide
import kotlinx.coroutines.async

class LoadingStateObserver(
    private val fragment: SearchBabyPhotosFragment,
    private val binding: SearchBabyPhotosBinding
) : (Boolean) -> Unit {
    override fun invoke(isLoading: Boolean) {
        if (isLoading) {
            Glide.with(fragment).load(R.raw.bubbles).into(
                binding.progressImage
            )
            // The job is kept on the fragment so that the false branch can cancel it, because
            // showTextAnimation loops forever.
            fragment.job = fragment.lifecycleScope.async { showTextAnimation(binding) }
            binding.flProgressing.visibility = View.VISIBLE
        } else {
            fragment.job?.cancel()
            binding.flProgressing.visibility = View.GONE
        }
    }
}
