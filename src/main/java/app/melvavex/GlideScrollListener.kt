/*
 * Pauses image requests while the list settles after a fling. It resumes them when the list is
 * idle or being dragged.
 */
package app.melvavex

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class GlideScrollListener(private val fragment: MelvaVexFragment) :
    RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> Glide.with(fragment.requireContext()).resumeRequests()
            RecyclerView.SCROLL_STATE_DRAGGING ->
                Glide.with(fragment.requireContext()).resumeRequests()
            RecyclerView.SCROLL_STATE_SETTLING -> Glide.with(fragment.requireContext()).pauseRequests()
        }
    }
}
