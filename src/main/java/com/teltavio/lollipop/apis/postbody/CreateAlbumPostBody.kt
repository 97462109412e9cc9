/*
 * Request body for creating an album; every field has a default.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateAlbumPostBody(
    val babyId: String = "",
    val utcHourOffset: Int = 0
)
