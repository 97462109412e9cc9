/*
 * Wraps the list of items sent in one batch request.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LikePhraseBatchRequest(
        val requests: List<LikePhraseBatchItem>
)
