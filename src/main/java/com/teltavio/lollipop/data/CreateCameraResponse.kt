/*
 * Wraps the single CreateCameraResult returned under the "result" key.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateCameraResponse (
    val result: CreateCameraResult
)
