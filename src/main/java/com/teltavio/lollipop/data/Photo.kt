/*
 * Holds one photo record. The @Json names map the snake_case keys, and the nested File, which may
 * be null, carries the photo's url.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Photo(
    val objectId: String,
    val createdAt: String,
    val updatedAt: String,
    @Json(name = "camera_id")
    val cameraId: String,
    @Json(name = "photo_file")
    val photoFile: File?,
    val favorite: Boolean,
    @Json(name = "delete_flag")
    val deleteFlag: Boolean
) {
    @JsonClass(generateAdapter = true)
    data class File(
        val url: String
    )
}
