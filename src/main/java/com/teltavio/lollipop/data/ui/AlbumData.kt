package com.teltavio.lollipop.data.ui

import com.teltavio.lollipop.data.room.entity.AlbumDbEntity
import com.squareup.moshi.JsonClass

/**
 * Album data for the UI layer, storable through [toDbEntity].
 */
@JsonClass(generateAdapter = true)
data class AlbumData(
    val objectId: String = "",
    val userObjectId: String = "",
    val babyObjectId: String = "",
    val storyMonths: List<StoryMonthData> = emptyList(),
    val currentStorageUsedSize: Long = 0,
    val utcHourOffset: Long = 0
) {
    /**
     * Time range of one story month and whether the server has stories in it.
     */
    @JsonClass(generateAdapter = true)
    data class StoryMonthData(
        val diffMonth: Int = 0,
        val startTimeInMillis: Long = 0,
        val endTimeInMillis: Long = 0,
        val hasStoryInServer: Boolean = false
    )

    /**
     * Wraps this whole object in a Room entity, copying objectId out beside it.
     */
    fun toDbEntity() = AlbumDbEntity(
        objectId = objectId,
        albumData = this
    )
}
