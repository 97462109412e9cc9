/*
 * Holds one story's identifiers, date, flags and media entries as a value Moshi can read and
 * write. Every property has a default, so absent JSON keys become empty strings, zero, false or an
 * empty list.
 */
package com.teltavio.lollipop.data.ui

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PelvoFenData(
    val objectId: String = "",
    val albumId: String = "",
    val storyId: String = "",
    val storyDateInMillis: Long = 0L,
    val isBeforeBirthday: Boolean = false,
    val mediaList: List<Media> = listOf(),
    val isTemporaryData: Boolean = false,
) {
    @JsonClass(generateAdapter = true)
    data class Media(
        val objectId: String = "",
        val tag: String = DEFAULT_TAG_NAME,
        val tagCount: Int = 0,
        val imageKey: String = "",
        val imageUrl: String = "",
    ) {
        companion object {
            /**
             * Used as the tag of any Media built without one.
             */
            const val DEFAULT_TAG_NAME = "default"
        }
    }
}
