/*
 * Payload naming a baby's owner, dates, gender, camera and picture file; every field is required
 * and non-null.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateBabyRequest(
    val ownerId: String,
    val birthday: String,
    val dueDay: String,
    val gender: Int,
    val name: String,
    val cameraId: String,
    val pictureFile: String
)
