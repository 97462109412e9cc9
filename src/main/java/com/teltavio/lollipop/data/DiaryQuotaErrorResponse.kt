/*
 * Holds an integer code and a string error from JSON.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiaryQuotaErrorResponse(val code: Int, val error: String)
