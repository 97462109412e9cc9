/*
 * Keeps the month strip in step with the highlight timeline. When scrolling stops, it takes the
 * highlight item at the first visible position, finds that same item in the month adapter's list,
 * then selects it and scrolls the month strip to it.
 */
package app.pelvotra

import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.ui.fragment.albumpage.timeline.PelvoTraFragment
import com.teltavio.lollipop.databinding.FragmentAlbumTimelineBinding

class PelvoFenScrollListener(
    private val fragment: PelvoTraFragment,
    private val binding: FragmentAlbumTimelineBinding
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            with(fragment) {
                // findFirstVisibleItemPosition returns -1 when no row is visible, and getOrNull
                // turns that into null, so nothing happens.
                highlightAdapter.currentList.getOrNull(
                    layoutManager.findFirstVisibleItemPosition()
                )?.let { monthAdapter.currentList.indexOf(it) }?.let {
                    // indexOf gives -1 when the month list lacks the item, which skips the update.
                    if (it >= 0) {
                        monthAdapter.setSelectedPosition(it)
                        binding.rvStoryMonth.smoothScrollToPosition(it)
                    }
                }
            }
        }
    }
}
