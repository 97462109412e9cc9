package com.teltavio.lollipop.data

import pf.Json
import pf.JsonClass

/**
 * Both fields are required and have no defaults.
 */
@JsonClass(generateAdapter = true)
data class CameraVersion(
        @Json(name = "model") val model: String,
        @Json(name = "latest_version") val latestVersion: String
)
