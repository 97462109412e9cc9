/*
 * Models the album list payload: a results array of albums, each holding a list of story months
 * with start and end times. Every field except results has a default, so the adapters can build
 * objects when keys are absent.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AlbumsResponse(val results: List<Album>) {

    @JsonClass(generateAdapter = true)
    data class Album(
        val objectId: String = "",
        @Json(name = "user_id") val userObjectId: String = "",
        @Json(name = "baby_id") val babyObjectId: String = "",
        @Json(name = "story_months") val storyMonths: List<StoryMonth> = emptyList(),
        @Json(name = "size") val currentStorageUsedSize: Long = 0L,
        @Json(name = "utc_hour_offset") val utcHourOffset: Long = 0
    ) {

        @JsonClass(generateAdapter = true)
        data class StoryMonth(
            val diffMonth: Int = 0,
            @Json(name = "start") val startTimeInMillis: Long = 0L,
            @Json(name = "end") val endTimeInMillis: Long = 0L
        )
    }
}
