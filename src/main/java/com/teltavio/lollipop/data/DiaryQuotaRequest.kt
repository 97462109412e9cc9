package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

/**
 * The property names already match the JSON keys, so no renaming is needed.
 */
@JsonClass(generateAdapter = true)
data class DiaryQuotaRequest(val camera_id: String, val user_id: String)
