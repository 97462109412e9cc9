/*
 * Carries six required values, including a like_mark flag and a numeric saved_at, with no
 * defaults.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LikePhraseRequest(
    val phrase_id: String,
    val camera_id: String,
    val user_id: String,
    val role: String,
    val like_mark: Boolean,
    val saved_at: Long
)
