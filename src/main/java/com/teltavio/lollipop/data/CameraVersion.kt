/*
 * Pairs a model string with a latest_version string, with a Moshi adapter generated for it.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CameraVersion(
        @Json(name = "model") val model: String,
        @Json(name = "latest_version") val latestVersion: String
)
