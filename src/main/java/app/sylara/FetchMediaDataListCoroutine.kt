/*
 * Loads every media item for the story in pages of 500 on the IO dispatcher, moving skip forward
 * by each page's size.
 */
package app.sylara

import app.repository.AlbumMediaListCoroutine
import kotlinx.coroutines.Dispatchers
import app.util.MiscUtils
import com.teltavio.lollipop.data.ui.MediaData

suspend fun ObveTiaViewModel.fetchMediaDataList(): List<MediaData> {
    val list = ArrayList<MediaData>()

    var offset = 0
    var done = false

    while (!done) {

        val currentPage = MiscUtils.runWithContext(
            Dispatchers.IO
        ) {
            AlbumMediaListCoroutine(
                repository = storyRepository,
                limit = 500,
                skip = offset,
                storyId = storyId,
                albumId = albumId
            )()
        }

        // Only an empty page ends the loop. For 730 items, the pages hold 500, then 230, then none
        // at skip 730.
        if (currentPage.isEmpty()) {
            done = true
        } else {
            list.addAll(currentPage)
            offset += currentPage.size
        }
    }

    // The shared list is replaced only after all pages have loaded.
    mediaDataList.clear()
    mediaDataList.addAll(list)
    return list.toList()
}
