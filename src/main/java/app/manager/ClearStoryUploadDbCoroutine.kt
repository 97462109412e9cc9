/*
 * Clears the stored story upload media by calling mediaDao.clear().
 */
package app.manager

suspend fun StoryUploadTaskManager.clearStoryUploadDb() {
    mediaDao.clear()
}
