/*
 * Holds three required strings, __type, name and url, read by Moshi.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BabyPictureFile(
    val __type: String,
    val name: String,
    val url: String
)
