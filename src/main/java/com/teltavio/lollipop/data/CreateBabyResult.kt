/*
 * Created baby record: baby fields in snake_case plus fields such as objectId, className and
 * timestamps. Only baby_picture_file may be null.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateBabyResult (
    val __type: String,
    val baby_birthday: String,
    val baby_gender: Int,
    val baby_name: String,
    val baby_picture_file: BabyPictureFile?,
    val className: String,
    val createdAt: String,
    val creationId: String,
    val due_day: String,
    val objectId: String,
    val owner_ids: List<String>,
    val updatedAt: String
)
