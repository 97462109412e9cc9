/*
 * Resumes an album upload by running its stages in order: delete initial media, create stories,
 * process media, then create a tag. The album's upload media list is re-read after each stage.
 * Returns at once when there is no current album.
 */
package app.manager

import kotlinx.coroutines.launch

suspend fun StoryUploadTaskManager.resumeUpload() {
    val album = findCurrentAlbum() ?: return
    album.toString()
    val loadStoryUploadMediaList = loadStoryUploadMediaList(album.objectId)
    for (media in loadStoryUploadMediaList) {
        media.toString()
    }
    deleteInitialMedia(album)
    val loadStoryUploadMediaList2 = loadStoryUploadMediaList(album.objectId)
    for (media in loadStoryUploadMediaList2) {
        media.toString()
    }
    createStories(album)
    val loadStoryUploadMediaList3 = loadStoryUploadMediaList(album.objectId)
    for (media in loadStoryUploadMediaList3) {
        media.toString()
    }
    processAlbumMedia(album)
    val loadStoryUploadMediaList4 = loadStoryUploadMediaList(album.objectId)
    for (media in loadStoryUploadMediaList4) {
        media.toString()
    }
    createTag(album, false)
    val loadStoryUploadMediaList5 = loadStoryUploadMediaList(album.objectId)
    for (media in loadStoryUploadMediaList5) {
        media.toString()
    }
    this.job?.cancel(null)
    // Cancels the earlier job first, so the polling launched here replaces whatever was held in
    // job.
    this.job = this.mainScope.launch { startTagPolling() }
}
