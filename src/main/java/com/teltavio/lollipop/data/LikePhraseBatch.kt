/*
 * Holds one batch result entry as Moshi reads it; every field is nullable, so any of them may be
 * absent from the JSON.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LikePhraseBatch(
        val camera_id: String?,
        val createdAt: String?,
        val objectId: String?,
        val phrase_id: String?,
        val roles: List<String>?,
        val saved_at: SavedAt?,
        val updatedAt: String?,
        val users: List<String>?,
        val code: Int?,
        val message: String?
)
