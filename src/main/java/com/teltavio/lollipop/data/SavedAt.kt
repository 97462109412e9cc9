/*
 * Moshi generates this type's adapter, and both string fields are required.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SavedAt(
    val __type: String,
    val iso: String
)
