/*
 * Response models for a list of media items, where @Json maps the JSON keys onto property names
 * and Moshi generates an adapter for each class.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MediasResponse(val results: List<Media>) {

    /**
     * Every property except captureTime has a default, so those keys may be missing from the JSON,
     * while a missing capture_time makes parsing fail.
     */
    @JsonClass(generateAdapter = true)
    data class Media (
        val objectId: String = "",
        val tag: String = "",

        @Json(name = "size")
        val fileSizeInBytes: Long = 0,

        @Json(name = "media_name")
        val fileName: String = "",

        @Json(name = "key")
        val thumbnailImageKeyFile: KeyFile = KeyFile(),

        @Json(name = "original_key")
        val originalImageKeyFile: KeyFile = KeyFile(),

        @Json(name = "capture_time")
        val captureTime: Date
    ) {
        @JsonClass(generateAdapter = true)
        data class KeyFile (val name: String = "", @Json(name = "url") val imageUrl: String = "")

        @JsonClass(generateAdapter = true)
        data class Date (val iso: String)
    }
}
