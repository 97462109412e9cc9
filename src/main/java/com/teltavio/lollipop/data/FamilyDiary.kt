/*
 * Camera diary entry, with a Moshi adapter generated at compile time; property names double as the
 * JSON keys.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FamilyDiary(
    val camera_id: String,
    val content: String,
    val createdAt: String,
    val image: Image,
    val objectId: String,
    val title: String,
    val updatedAt: String,
    val user_id: String
)
