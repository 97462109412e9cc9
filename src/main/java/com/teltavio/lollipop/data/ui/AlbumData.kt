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
        dbRowId = objectId,
        albumData = this
    )
}

fun AlbumData.findClosestStoryMonthDataFromPosition(position: Int): Int? {
    // Positions 0 and past the last index return null without searching, so index 0 is never the
    // centre; the last index searches only to the left.
    if (position <= 0 || position >= storyMonths.size) {
        // no need to search
        return null
    }

    // below algorithm will help us find the real center (if there's no Story in center);
    // Int.MIN_VALUE marks that no month with a Story was found on that side
    var leftFarthest = Int.MIN_VALUE
    // The range runs down to index 0, and the scan stops at the first Story found, which is the
    // nearest one on the left.
    for (i in position - 1 downTo -1 + 1) {
        if (storyMonths[i].hasStoryInServer) {
            leftFarthest = i
            break
        }
    }
    var rightFarthest = Int.MIN_VALUE
    for (i in position + 1 until storyMonths.size) {
        if (storyMonths[i].hasStoryInServer) {
            rightFarthest = i
            break
        }
    }

    return when {
        // If neither side has a Story, this returns Int.MIN_VALUE rather than null.
        leftFarthest == Int.MIN_VALUE -> rightFarthest
        rightFarthest == Int.MIN_VALUE -> leftFarthest
        else -> {
            val leftDiff = Math.abs(position - leftFarthest)
            val rightDiff = Math.abs(position - rightFarthest)
            // A tie goes to the right: position 5 with Stories at 3 and 7 returns 7.
            if (rightDiff > leftDiff) leftFarthest else rightFarthest
        }
    }
}

/**
 * The sign is dropped, so -14 and 14 both give "1Y2M", 12 gives "1Y0M" and 5 gives "5M".
 */
val AlbumData.StoryMonthData.diffMonthForUIDisplay: String
    get() {
        return if (diffMonth == 0) {
            "0M"
        } else {
            val diffMonthAbs = Math.abs(diffMonth)
            if (diffMonthAbs > 11) {
                val year = diffMonthAbs / 12
                val month = diffMonthAbs.mod(12)
                "$year" + "Y" + "$month" + "M"
            } else {
                "${diffMonthAbs.mod(12)}" + "M"
            }
        }
    }
