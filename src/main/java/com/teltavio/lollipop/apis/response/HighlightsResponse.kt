/*
 * Models a highlights payload for Moshi: a required list of highlights, each with ids, a story
 * date in milliseconds and a list of tagged images. @Json maps JSON keys that differ from the
 * property names. Every nested field has a default that is used when its key is absent; for
 * example, a missing tag becomes "default".
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HighlightsResponse(val results: List<Highlight>){

    @JsonClass(generateAdapter = true)
    data class Highlight(
        val objectId: String = "",

        @Json(name = "album_id") val albumId: String = "",

        @Json(name = "story_id") val storyId: String = "",

        @Json(name = "story_date") val storyDateInMillis: Long = 0,

        @Json(name = "medias") val mediaList: List<Media> = emptyList()
    ) {
        @JsonClass(generateAdapter = true)
        data class Media(
            val objectId: String = "",
            val tag: String = "default",
            @Json(name = "count") val tagCount: Int = 0,
            @Json(name = "key") val imageKey: String = "",
            @Json(name = "url") val imageUrl: String = ""
        )
    }
}
