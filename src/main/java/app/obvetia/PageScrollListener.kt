/*
 * Keeps the tag strip in step with the story list: when a scroll settles, the first visible item's
 * index becomes the selected tag and the tag list smoothly scrolls to it.
 */
package app.obvetia

import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.databinding.StoryBinding
import com.teltavio.lollipop.ui.fragment.obvetia.ObveTiaFragment

class PageScrollListener(
        val obveTiaFragment: ObveTiaFragment,
        val storyBinding: StoryBinding
): RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // when scroll change state
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val lm = obveTiaFragment.layoutManager ?: return
            val scrollIndex = lm.findFirstVisibleItemPosition()
            // A negative index means nothing is visible, so the selection is left unchanged.
            if (scrollIndex >= 0) {
                obveTiaFragment.tagAdapter.setSelectedPosition(scrollIndex)  // update tag selected
                storyBinding.tagRecyclerView.smoothScrollToPosition(scrollIndex)
            }
        }
    }

}
