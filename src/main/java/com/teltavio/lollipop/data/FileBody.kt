/*
 * Holds four non-null strings, all of which FileBodyJsonAdapter requires when reading.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true) // generate moshi adapter class
data class FileBody(
        val cameraId: String,
        val contentType: String,
        val name: String,
        val usage: String
)
