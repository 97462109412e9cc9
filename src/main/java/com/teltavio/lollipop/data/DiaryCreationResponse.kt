/*
 * Wraps a single DiaryCreationResult under the JSON key result.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiaryCreationResponse(
    val result: DiaryCreationResult
)
