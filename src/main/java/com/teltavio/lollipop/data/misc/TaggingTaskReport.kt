/*
 * Describes a tagging task report as a method name plus params holding installation, album and
 * task ids, four image counts and a list of per-media results, each with its tag names.
 */
package com.teltavio.lollipop.data.misc

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaggingTaskReport(
        val method: String,
        val params: Params
) {
    @JsonClass(generateAdapter = true)
    data class Params(
            val installationId: String,
            val albumId: String,
            val taskId: String,
            @Json(name = "imageAll")
            val imageTotalCount: Int,
            @Json(name = "imageSkipped")
            val imageSkippedCount: Int,
            @Json(name = "imageFailed")
            val imageFailedCount: Int,
            @Json(name = "imageFinished")
            val imageFinishedCount: Int,
            @Json(name = "results")
            val resultList: List<Result>
    )

    @JsonClass(generateAdapter = true)
    data class Result(
            val storyId: String,
            val mediaId: String,
            @Json(name = "mediaUrl")
            val thumbnailImageUrl: String,
            // Classify names, multiple values
            @Json(name = "tagName")
            val tagNameList: List<String>
    )

}
