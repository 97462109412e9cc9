package com.teltavio.lollipop.data.ui

import com.squareup.moshi.JsonClass

// A clean data class representation for Media.
@JsonClass(generateAdapter = true)
data class MediaData(
    val objectId: String = "",
    val albumId: String = "",
    val storyId: String = "",
    val thumbnailImageName: String = "",
    val thumbnailImageUrl: String = "",
    val originalImageName: String = "",
    val originalImageUrl: String = "",
    val captureTimeInMillis: Long = System.currentTimeMillis()
)
