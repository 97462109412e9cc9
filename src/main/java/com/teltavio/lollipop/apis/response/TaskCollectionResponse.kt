/*
 * Describes the JSON body of a task-collection response: a list of results, each pairing an object
 * id with a task, a status and counts of failed and finished images, where a task carries a list
 * of story batches. @Json names map server keys such as image_failed and lang onto the Kotlin
 * properties, and defaults fill in fields the payload leaves out.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskCollectionResponse(
    val results: List<Result> = emptyList()
) {

    @JsonClass(generateAdapter = true)
    data class Result(
        val objectId: String,
        val task: Task,
        val status: TaskStatus,
        @Json(name = "image_failed")
        val imageFailedCount: Int,
        @Json(name = "image_finished")
        val imageFinishedCount: Int
    )

    @JsonClass(generateAdapter = true)
    data class Task(
        val albumId: String = "",
        val installationId: String = "",
        val priority: Int = 0,
        @Json(name = "lang")
        val language: String = "en",
        @Json(name = "batch")
        val batchObjectList: List<BatchObject> = emptyList()
    )

    /**
     * isNeedToUpdateHighlights is an Int flag, not a Boolean, and it becomes 1 when
     * updateHighlights is absent.
     */
    @JsonClass(generateAdapter = true)
    data class BatchObject(
        @Json(name = "story")
        val storyId: String = "",
        @Json(name = "medias")
        val mediaIdList: List<String> = emptyList(),
        @Json(name = "updateHighlights")
        val isNeedToUpdateHighlights: Int = 1
    )

    @Suppress("unused")
    enum class TaskStatus(val valueInServer: String) {

        UNKNOWN(""),
        NEW("new"),
        WORK_IN_PROGRESS("wip"),
        DONE("done");

        companion object
    }
}
