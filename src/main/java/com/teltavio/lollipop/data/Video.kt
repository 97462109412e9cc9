/*
 * Describes a camera video as Moshi maps it from JSON, renaming snake_case keys such as camera_id
 * and delete_flag to Kotlin properties; the preview and video files may be absent.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Video(
        val objectId: String,
        val createdAt: String,
        val updatedAt: String,
        @Json(name = "camera_id") val cameraId: String,
        val name: String?,
        @Json(name = "preview_file") val previewFile: File?,
        @Json(name = "video_file") val videoFile: File?,
        val favorite: Boolean,
        @Json(name = "delete_flag") val deleteFlag: Boolean
){
    @JsonClass(generateAdapter = true)
    data class File(
            val url: String
    )
}
