package story

import com.teltavio.lollipop.databinding.StoryListBinding

/**
 * The callback is notified before the swipe indicator is stopped.
 */
internal fun StoryMediaPageViewHolder.finishRefresh(binding: StoryListBinding) {
    onItemInteractionCallback.onRefresh()

    // indicate the refresh progress is done
    binding.swipeRefreshLayout.isRefreshing = false
}
