/*
 * Sends one tagging-task request per story and records its outcome in the local media database.
 * The media list is cut into batches of up to 50, and each batch becomes one BatchObject carrying
 * its media ids. The request body also carries the album's objectId, the installation id, a
 * priority and a locale. On success, each returned task id is written onto the media of the batch
 * at the same position, with the step set to STEP_TAG_CREATING. On an error or loading result,
 * every input media is marked STEP_FAILED with NETWORK_ISSUE.
 */
package app.manager

import com.teltavio.lollipop.apis.postbody.CreateTaggingTaskPostBody
import com.teltavio.lollipop.apis.response.CreateTagResponse
import com.teltavio.lollipop.data.ui.AlbumData
import com.teltavio.lollipop.data.ui.StoryUploadMedia
import com.teltavio.lollipop.data.ui.toDbEntity
import apiresult.ApiResult

import java.util.Locale

suspend fun StoryUploadTaskManager.createTagWithOneStory(
    storyUploadMediaList: List<StoryUploadMedia>,
    albumData: AlbumData,
    isFirstCreated: Boolean,
    storyId: String
): Boolean {

    // Split the medias into batches of at most 50
    var remainingList = storyUploadMediaList
    // For example, 120 medias become batches of 50, 50 and 20.
    val subMedia2DList = mutableListOf<List<StoryUploadMedia>>()

    while (remainingList.isNotEmpty()) {
        if (remainingList.size > 50) {
            val list = remainingList.subList(0, 50)
            subMedia2DList.add(list)
            remainingList = remainingList.subList(50, remainingList.size)
            continue
        }
        subMedia2DList.add(remainingList)
        // Sets the remainder to an empty view so the loop ends; an empty input makes no batches,
        // and the request is still sent with an empty batch list.
        remainingList = remainingList.subList(remainingList.size, remainingList.size)
    }

    val languageCode = Locale.getDefault().language
    // Only lowercase language codes starting with "zh" map to zh_tw, whatever the region; every
    // other language gets en.
    val localeString = if (languageCode.startsWith("zh", ignoreCase = false)) {
        "zh_tw"
    } else {
        "en"
    }

    // With no installation, an empty string is sent.
    val installationId = albumRepositoryLocal.installation?.installationId ?: ""
    val userId = albumData.objectId
    val priority = if (isFirstCreated) 1 else 0

    val batchObjectList = mutableListOf<CreateTaggingTaskPostBody.BatchObject>()
    for ((index, splited) in subMedia2DList.withIndex()) {
        val mediaIds = mutableListOf<String>()
        for (media in splited) {
            mediaIds.add(media.mediaId)
        }
        // Only the last batch is flagged
        val isNeedToUpdateVideoHighlights = if (index == subMedia2DList.size-1) 1 else 0
        val batchObject = CreateTaggingTaskPostBody.BatchObject(storyId, mediaIds, isNeedToUpdateVideoHighlights)
        batchObjectList.add(batchObject)
    }

    val body = CreateTaggingTaskPostBody(
        userId,
        installationId,
        priority,
        localeString,
        batchObjectList
    )

    when (val result = storyApi.createTaggingTask(body)) {
        is ApiResult.Success -> {
            val data = result.data
            val response = data as CreateTagResponse
            val tagIds = response.result.taskIdList
            // Task ids are paired with batches by position; the check below ignores surplus ids,
            // and batches without an id are not written.
            for (index in tagIds.indices) {
                val tagId = tagIds[index]

                if (index < subMedia2DList.size) {
                    val medias = subMedia2DList[index]
                    val localData = medias.map {
                        it.copy(
                            processStep = StoryUploadMedia.ProcessStep.STEP_TAG_CREATING,
                            taskId = tagId,
                            failureReason = StoryUploadMedia.FailureReason.NONE
                        ).toDbEntity()
                    }
                    mediaDao.upsertAll(localData)
                }
            }
            // Rows are already upserted as STEP_TAG_CREATING before the status is checked, so a
            // nonzero status returns false with those rows unchanged.
            return response.result.status == 0
        }

        is ApiResult.Error -> {
            // The error body is read and discarded
            result.response?.errorBody()?.string()
            // The whole input list is marked failed, not only some batches.
            val localData = storyUploadMediaList.map {
                it.copy(
                    processStep = StoryUploadMedia.ProcessStep.STEP_FAILED,
                    failureReason = StoryUploadMedia.FailureReason.NETWORK_ISSUE
                ).toDbEntity()
            }
            mediaDao.upsertAll(localData)
            return false
        }

        is ApiResult.Loading -> {
            // A loading result is handled exactly like an error.
            val localData = storyUploadMediaList.map {
                it.copy(
                    processStep = StoryUploadMedia.ProcessStep.STEP_FAILED,
                    failureReason = StoryUploadMedia.FailureReason.NETWORK_ISSUE
                ).toDbEntity()
            }
            mediaDao.upsertAll(localData)
            return false
        }
    }
}
