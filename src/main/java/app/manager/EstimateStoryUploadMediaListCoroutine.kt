package app.manager

import com.teltavio.lollipop.data.ui.AlbumData
import com.teltavio.lollipop.data.ui.StoryUploadMedia

/**
 * Loads the story upload media list of the given album.
 */
suspend fun StoryUploadTaskManager.estimateStoryUploadMediaList(albumData: AlbumData): List<StoryUploadMedia> {
    // Only the album's objectId is used; nothing is computed beyond loading the list.
    val list = loadStoryUploadMediaList(albumData.objectId)
    return list
}
