/*
 * Handles a tagging task report for the album being uploaded and turns it into a progress update
 * on the manager. Media listed in the report are upserted as tag created, with their new thumbnail
 * URL and tags. The album's media are then reloaded, and the report's counts are stored per task
 * in the manager's pendingTagCounts and pendingUploadCounts maps. Those maps are shared across
 * reports, so progress sums counts from every task still tied to the album's media. Without a
 * current album, or for another album, it returns before changing anything apart from the
 * analytics event.
 */
package app.manager

import android.os.Bundle
import com.teltavio.lollipop.data.misc.TaggingTaskReport
import com.teltavio.lollipop.data.ui.StoryUploadMedia
import com.teltavio.lollipop.data.ui.toDbEntity
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.launch

class NotifyTagCreatedContinuation(
    private val manager: StoryUploadTaskManager,
    private val taggingTaskReport: TaggingTaskReport
) {

    suspend operator fun invoke() {
        logd(manager.logTag) { "notifyTagCreated(): $taggingTaskReport" }
        val currentAlbum = manager.findCurrentAlbum()
        if (currentAlbum == null) {
            return
        }

        // Duration is in whole seconds via integer division, so 2500 ms logs 2. This runs before
        // the album check, so a report for another album can still log it.
        if (!manager.uploadRunning && manager.startTimeMillis > 0) {
            FirebaseAnalytics.getInstance(manager.context).logEvent("ai_album_uploading_first_response", Bundle().apply {
                putString("source", "Android")
                putLong("duration", (System.currentTimeMillis() - manager.startTimeMillis) / 1000)
            })
        }

        if (currentAlbum.objectId != taggingTaskReport.params.albumId) {
            return
        }

        // Loaded before the upserts. Result entries whose mediaId matches no stored media are
        // skipped.
        val prevMediaList = manager.loadStoryUploadMediaList(currentAlbum.objectId)

        taggingTaskReport.params.resultList.forEach { result ->
            val oldUploadMedia = prevMediaList.firstOrNull { it.mediaId == result.mediaId }
            if (oldUploadMedia != null) {
                val newUploadMedia = oldUploadMedia.copy(
                    processStep = StoryUploadMedia.ProcessStep.STEP_TAG_CREATED,
                    thumbnailImageFileInfo = oldUploadMedia.thumbnailImageFileInfo.copy(
                        imagePreviewUrl = result.thumbnailImageUrl
                    ),
                    tagList = result.tagNameList
                )
                manager.mediaDao.upsert(newUploadMedia.toDbEntity())
            }
        }

        // Reloaded after the upserts so the step counts below include the media just marked.
        val currentMediaList = manager.loadStoryUploadMediaList(currentAlbum.objectId)

        currentMediaList.forEach {
            logd(manager.logTag) { "media: $it" }
        }

        // Find out all tasks related with this story upload
        val taskIds = currentMediaList.filter {
            it.taskId.isNotEmpty()
        }.map {
            it.taskId
        }.toSet()

        logd(manager.logTag) { "No of tasks: ${taskIds.size} -> $taskIds" }

        // Don't update progress bar if there is no media
        val totalMediaCount = currentMediaList.size.toFloat()
        // Returning here leaves the pending maps untouched for this report.
        if (totalMediaCount == 0F) {
            // notify that no upload is needed
            manager.mainScope.launch {
                manager.notifyOnNoUploadTaskExisted()
            }
            return
        }

        // Save the report for the correct ratio of media ready for upload to total media
        manager.pendingTagCounts[taggingTaskReport.params.taskId] = (taggingTaskReport.params.imageFailedCount +
                taggingTaskReport.params.imageFinishedCount +
                taggingTaskReport.params.imageSkippedCount)

        manager.pendingUploadCounts[taggingTaskReport.params.taskId] =
            taggingTaskReport.params.imageFailedCount

        // Calculate the total number of media which have been tagged
        val totalTaggedMediaCount = currentMediaList.count {
            it.processStep == StoryUploadMedia.ProcessStep.STEP_TAG_CREATED
        }.toFloat()
        val totalUploadedMediaCount = currentMediaList.count {
            it.processStep == StoryUploadMedia.ProcessStep.STEP_MEDIA_UPLOADED
        }.toFloat()

        val taggingFailedCount = taggingTaskReport.params.imageFailedCount
        val taggingFinishedCount = taggingTaskReport.params.imageFinishedCount
        val taggingSkippedCount = taggingTaskReport.params.imageSkippedCount

        // Entries for tasks no longer found among this album's media are not counted.
        val toRemoveFromTagging = manager.pendingTagCounts.entries.sumOf { (key, value) ->
            if (taskIds.contains(key)) {
                value
            } else 0
        }

        val toRemoveFromUpload = manager.pendingUploadCounts.entries.sumOf { (key, value) ->
            if (taskIds.contains(key)) {
                value
            } else 0
        }

        // Example: 10 media, 2 uploaded, and 5 tagged across tasks gives (0.6 + 5) / 10 * 100 =
        // 56. The result is capped at 100 and truncated to an integer.
        val progressValue = (((totalUploadedMediaCount * 0.3) + toRemoveFromTagging) / totalMediaCount * 100).coerceAtMost(100.0).toInt()

        logd(manager.logTag) { """
            notifyTagCreated(): Album Name - ${currentAlbum.objectId}, 
                progressValue - $progressValue, 
                totalMediaCount - ${totalMediaCount.toInt()}, 
                totalTaggedMediaCount - ${totalTaggedMediaCount.toInt()}, 
                taggingFailedCount - $taggingFailedCount
                taggingFinishedCount - $taggingFinishedCount
                taggingSkippedCount - $taggingSkippedCount
                toRemoveFromTagging - $toRemoveFromTagging,
                toRemoveFromUpload - $toRemoveFromUpload
            """
        }

        // The media list is loaded again here, after the upserts above.
        manager.notifyOnProgress(
            progress = progressValue,
            totalCount = totalMediaCount.toInt(),
            uploadedCount = totalUploadedMediaCount.toInt(),
            tagCreatedCount = totalTaggedMediaCount.toInt(),
            failedCount = taggingTaskReport.params.imageFailedCount,
            failureReason = StoryUploadMedia.FailureReason.NONE,
            storyUploadMediaList = manager.loadStoryUploadMediaList(currentAlbum.objectId)
        )
    }
}
