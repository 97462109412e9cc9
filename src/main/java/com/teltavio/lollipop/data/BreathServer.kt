/*
 * Pairs a camera_id with a required breath_on flag for Moshi.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BreathServer(
    val camera_id: String,
    val breath_on: Boolean
)
