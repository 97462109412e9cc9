/*
 * Holds a diary creation request; tone and celebration default to empty strings, and all other
 * fields are required.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiaryCreationRequest(
    val camera_id: String,
    val user_id: String,
    val image: String,
    val tone: String = "",
    val celebration: String = "",
    val lang: String
)
