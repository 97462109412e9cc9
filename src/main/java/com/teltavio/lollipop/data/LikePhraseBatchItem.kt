/*
 * One batch request item; all six fields are non-null, so each must be present.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LikePhraseBatchItem(
        val camera_id: String,
        val like_mark: Boolean,
        val phrase_id: String,
        val role: String,
        val saved_at: Long,
        val user_id: String
)
