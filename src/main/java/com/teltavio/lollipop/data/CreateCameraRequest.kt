/*
 * Holds the six required string fields sent to create a camera, read and written by
 * CreateCameraRequestJsonAdapter.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateCameraRequest (
    val name: String,
    val timezone: String,
    val bluetooth_name: String,
    val hash_mac: String,
    val model: String,
    val babyId: String
)
