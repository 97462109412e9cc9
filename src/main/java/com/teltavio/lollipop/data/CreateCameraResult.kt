/*
 * Camera record returned inside CreateCameraResponse. All seven properties are required and
 * non-null, and not_rm_baby is the only Int.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateCameraResult (
    val __type: String,
    val bluetooth_name: String,
    val className: String,
    val createdAt: String,
    val not_rm_baby: Int,
    val objectId: String,
    val updatedAt: String
)
