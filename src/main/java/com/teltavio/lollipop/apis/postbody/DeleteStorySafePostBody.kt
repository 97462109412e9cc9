/*
 * Request body with an album id and story ids serialized as "batch"; both default to empty.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeleteStorySafePostBody(
    val albumId: String = "",
    @Json(name = "batch")
    var storyIdList: List<String> = emptyList()
)
