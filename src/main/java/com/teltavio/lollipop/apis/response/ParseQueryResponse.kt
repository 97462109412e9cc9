/*
 * Holds the list of T elements found under the JSON name results.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ParseQueryResponse<out T>(
    @Json(name = "results") val results: List<T>
)
