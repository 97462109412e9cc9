/*
 * Request body for creating a story and its Media entries; @Json renames fields on the wire, e.g.
 * storyDateInMillis travels as storyDate and totalMediaSizeInBytes as size.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateStoryPostBody(
    val albumId: String = "",
    val babyId: String = "",
    @Json(name = "storyDate") var storyDateInMillis: Long = 0L,
    @Json(name = "size") var totalMediaSizeInBytes: Long = 0L,
    @Json(name = "medias") var mediaList: List<Media> = listOf()
) {
    /**
     * An omitted captureTime defaults to the clock reading when each Media is built, not a fixed
     * value.
     */
    @JsonClass(generateAdapter = true)
    data class Media(
        @Json(name = "name") val fileName: String = "",
        val contentType: String = "",
        @Json(name = "size") val fileSizeInBytes: Long = 0L,
        @Json(name = "headIdx") val headIndex: Int = 0,
        @Json(name = "captureTime") val capturedTimeInMillis: Long = System.currentTimeMillis()
    )
}
