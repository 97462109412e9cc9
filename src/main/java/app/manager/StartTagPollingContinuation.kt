/*
 * Polls until no media of the current album is waiting for tag creation. Each round reloads the
 * media list and asks the story API for tasks marked done for this album and installation. Waiting
 * media whose ids appear in those tasks are marked as tag-created, then runUpload is called and
 * the loop waits timeoutMillis. Once nothing is waiting, it reports a failure reason and clears
 * the media DAO. Any throwable ends polling without being rethrown.
 */
package app.manager

import apiresult.ApiResult
import com.teltavio.lollipop.data.ui.StoryUploadMedia
import com.teltavio.lollipop.data.ui.toDbEntity
import kotlinx.coroutines.delay
import org.json.JSONObject

suspend fun StoryUploadTaskManager.startTagPolling() {
    try {
        // Without a current album, polling never starts.
        val albumData = findCurrentAlbum() ?: return
        albumData.toString()
        while (true) {
            val allMediaList = loadStoryUploadMediaList(albumData.objectId)
            val waitingMediaList = allMediaList.filter {
                it.processStep == StoryUploadMedia.ProcessStep.STEP_TAG_CREATING
            }
            val hasFail = allMediaList.filter { it.processStep == StoryUploadMedia.ProcessStep.STEP_FAILED }
            // For example, three failed items with one NETWORK_ISSUE give NETWORK_ISSUE, failed
            // items with no network reason give OTHER, and no failed items give NONE.
            val failureReason = when {
                hasFail.isEmpty() -> StoryUploadMedia.FailureReason.NONE
                hasFail.any { it.failureReason == StoryUploadMedia.FailureReason.NETWORK_ISSUE } ->
                    StoryUploadMedia.FailureReason.NETWORK_ISSUE
                else -> StoryUploadMedia.FailureReason.OTHER
            }
            // This is the only normal exit, and reportFailure runs here even when the reason is
            // NONE.
            if (waitingMediaList.isEmpty()) {
                reportFailure(failureReason)
                mediaDao.clear()
                return
            }
            val body = JSONObject()
            body.put("task.albumId", albumData.objectId)
            body.put(
                "task.installationId",
                albumRepositoryLocal.installation?.installationId ?: "",
            )
            body.put("status", "done")

            val collectionResult = storyApi.getTaskCollections(body.toString())
            // Error and Loading leave every media item unchanged, but the round still goes on to
            // runUpload and the delay.
            when (collectionResult) {
                is ApiResult.Error -> {
                    collectionResult.exception.toString()
                    collectionResult.response?.code()
                    collectionResult.response?.errorBody()?.string()
                }

                is ApiResult.Loading -> {}
                is ApiResult.Success -> {
                    val mediaList = collectionResult.data
                    // Collects media ids from every batch of every returned task, and ids repeated
                    // across batches collapse into one entry.
                    val mediaIds: MutableSet<String> = LinkedHashSet<String>()
                    for (task in mediaList.results) {
                        for (batch in task.task.batchObjectList) {
                            mediaIds.addAll(batch.mediaIdList)
                        }
                    }

                    for (cur in waitingMediaList) {
                        cur.toString()
                        val mediaId = cur.mediaId
                        // Media not found in any done task keep STEP_TAG_CREATING and are checked
                        // again on the next round.
                        if (mediaIds.contains(mediaId)) {
                            val newMedia = cur.copy(processStep = StoryUploadMedia.ProcessStep.STEP_TAG_CREATED)
                            mediaDao.upsert(newMedia.toDbEntity())
                        }
                    }
                }
            }
            runUpload()
            delay(timeoutMillis)
        }
    } catch (e: Throwable) {
        e.toString()
    }
}
