/*
 * Request body for creating a tagging task. Every property has a default, and @Json renames
 * language to "lang" and the batch list to "batch".
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateTaggingTaskPostBody(
    val albumId: String = "",
    val installationId: String = "",
    val priority: Int = 1,
    @Json(name = "lang") val language: String = "en",
    @Json(name = "batch") val batchObjectList: List<BatchObject> = emptyList()
) {

    /**
     * One story's entry in the batch, with its media ids; updateHighlights travels as an Int that
     * defaults to 0, not as a boolean.
     */
    @JsonClass(generateAdapter = true)
    data class BatchObject(
        @Json(name = "story") val storyId: String = "",
        @Json(name = "medias") val mediaIdList: List<String> = emptyList(),
        @Json(name = "updateHighlights") val isNeedToUpdateHighlights: Int = 0
    )
}
