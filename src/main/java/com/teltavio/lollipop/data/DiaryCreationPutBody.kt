/*
 * Holds a title and content pair, with a nested Updated type holding one updatedAt string.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiaryCreationPutBody(
    val title: String,
    val content: String
) {
    @JsonClass(generateAdapter = true)
    data class Updated(
        val updatedAt: String
    )
}
