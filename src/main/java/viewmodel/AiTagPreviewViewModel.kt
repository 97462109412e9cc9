package viewmodel

import androidx.lifecycle.ViewModel
import app.manager.StoryUploadTaskManager
import app.repository.AlbumRepository
import app.repository.CreateAlbumCoroutine
import com.teltavio.lollipop.data.ui.StoryUploadMedia

/**
 * State of the tag preview that follows picking photos: the baby's album (made on first use), the
 * upload task of the picked photos and whether the user has moved on while it runs.
 */
class AiTagPreviewViewModel(
    val albumRepository: AlbumRepository,
    val uploadTaskManager: StoryUploadTaskManager
) : ViewModel() {
    private var uploading = false
    private var navigating = false

    fun isUploading(): Boolean = uploading

    fun isUploading(value: Boolean) {
        uploading = value
    }

    fun isNavigating(): Boolean = navigating

    /**
     * Creates the baby's album on the server; the new album's id, or "" when that failed.
     * The album list is fetched again so the new album is known to the other screens.
     */
    suspend fun createAlbum(babyId: String, utcHourOffset: Int): String {
        val albumId = CreateAlbumCoroutine(albumRepository, babyId, utcHourOffset).run()
        if (albumId.isNotEmpty()) albumRepository.fetchAlbums()
        return albumId
    }

    /** The upload task's media of the album, as stored so far. */
    suspend fun getAlbumMedia(albumId: String): List<StoryUploadMedia> =
        uploadTaskManager.loadStoryUploadMediaList(albumId)
}
