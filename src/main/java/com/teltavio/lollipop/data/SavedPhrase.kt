/*
 * One saved-phrase record read from JSON; all fields are required and non-null, and the nested
 * SavedAt pairs a type tag with an ISO string.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SavedPhrase(
    val camera_id: String,
    val createdAt: String,
    val objectId: String,
    val phrase_id: String,
    val roles: List<String>,
    val saved_at: SavedAt,
    val updatedAt: String,
    val users: List<String>
) {
    @JsonClass(generateAdapter = true)
    data class SavedAt(
        val __type: String,
        val iso: String
    )
}
