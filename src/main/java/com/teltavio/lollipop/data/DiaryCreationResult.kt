/*
 * Models the created diary record as it appears in JSON, with every field non-null and without
 * defaults, and with the image as a nested object of three strings.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiaryCreationResult(
    val objectId: String,
    val camera_id: String,
    val user_id: String,
    val image: Image,
    val title: String,
    val content: String,
    val createdAt: String,
    val updatedAt: String
) {
    /**
     * File reference nested under "image".
     */
    @JsonClass(generateAdapter = true)
    data class Image(
        val __type: String,
        val name: String,
        val url: String
    )
}
