/*
 * Holds a LikePhrase record: identifiers, timestamps, a SavedAt value, and lists of roles and
 * users, none with defaults.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LikePhrase(
        val __type: String,
        val camera_id: String,
        val className: String,
        val createdAt: String,
        val objectId: String,
        val phrase_id: String,
        val roles: List<String>,
        val saved_at: SavedAt,
        val updatedAt: String,
        val users: List<String>
)
