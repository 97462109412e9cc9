/*
 * Envelope for the create reply; its single result field holds the created record.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateBabyResponse(
    val result: CreateBabyResult
)
