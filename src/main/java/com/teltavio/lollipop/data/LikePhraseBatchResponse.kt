/*
 * Holds the list of LikePhraseBatch results returned for one batch.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LikePhraseBatchResponse(
        val result: List<LikePhraseBatch>
)
