/*
 * Holds the album, story, repository and API that this package's extension functions use.
 * mediaDataList is shared state: fetchMediaDataList fills it and removeMedia trims it.
 */
package app.sylara

import androidx.lifecycle.ViewModel
import app.api.AlbumMediaApi
import app.repository.AlbumRepository
import app.repository.StoryDataCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util.MiscUtils
import com.teltavio.lollipop.data.ui.MediaData
import com.teltavio.lollipop.data.ui.StoryData

class ObveTiaViewModel(
    val albumId: String,
    val storyId: String,
    val storyRepository: AlbumRepository,
    val api: AlbumMediaApi,
) : ViewModel() {
    val logTag = "ObveTiaViewModel"

    val mediaDataList = ArrayList<MediaData>()

    /** Drops a deleted media item from the loaded list. */
    fun removeMedia(media: MediaData) {
        // Removes the first equal element and does nothing if there is none.
        mediaDataList.remove(media)
    }

    suspend fun fetchStoryData(): StoryData? =
        withContext(Dispatchers.IO) { StoryDataCoroutine(storyRepository, storyId)() }
}
