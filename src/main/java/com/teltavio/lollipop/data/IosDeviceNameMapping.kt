/*
 * Maps a platform and model to a model name, each defaulting to empty.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IosDeviceNameMapping(
        val platform: String = "",
        val model: String = "",
        val modelName: String = ""
)
