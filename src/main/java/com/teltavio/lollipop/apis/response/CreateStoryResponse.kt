/*
 * Models the story-creation response: a result holding the story id, a status, a date in
 * milliseconds and media entries with their upload keys and URLs. Every parameter has a default,
 * so a key missing from the JSON takes that value.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateStoryResponse(val result: Result = Result()) {

    @JsonClass(generateAdapter = true)
    data class Result(
            val storyId: String = "",
            val status: Int = -1,
            @Json(name = "storyDate")
            var storyDateInMillis: Long = 0,
            @Json(name = "medias")
            var mediaList: List<Media> = listOf()
    )

    @JsonClass(generateAdapter = true)
    data class Media(
            val objectId: String = "",
            @Json(name = "name")
            val fileName: String = "",
            @Json(name = "oriKey")
            val originalImageKey: String = "",
            @Json(name = "oriUrl")
            val originalImageUploadUrl: String = "",
            @Json(name = "key")
            val thumbnailImageKey: String = "",
            @Json(name = "url")
            val thumbnailImageUploadUrl: String = ""
    )
}
