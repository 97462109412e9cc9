package story

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun StoryMediaPageViewHolder.refreshData() {
    // currentStoryTagData must be set first, or the IO block throws. The progress overlay stays up
    // until the new list is submitted.
    // An earlier load still running is cancelled, so it cannot submit the previous tag's media.
    job?.cancel()
    job = scope.launch(Dispatchers.Main) {
        binding.flProgressing.visibility = View.VISIBLE

        // clear the previous list before the new one is loaded
        adapter.submitList(emptyList())
        val list = withContext(Dispatchers.IO) { onItemInteractionCallback.loadMediaForTag(currentStoryTagData) }
        adapter.submitList(list)

        binding.flProgressing.visibility = View.GONE
    }
}
