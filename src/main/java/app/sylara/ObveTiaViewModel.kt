package app.sylara

import androidx.lifecycle.ViewModel
import app.api.AlbumMediaApi
import app.repository.AlbumRepository
import app.repository.StoryDataCoroutine
import app.util.Dispatchers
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

    /**
     * Holds the last full media fetch; fetchMediaDataList replaces it only after all pages load.
     */
    val mediaDataList = ArrayList<MediaData>()

    suspend fun fetchStoryData(): StoryData? =
        MiscUtils.runWithContext(Dispatchers.IO, StoryDataCoroutine(storyRepository, storyId, null))
}
