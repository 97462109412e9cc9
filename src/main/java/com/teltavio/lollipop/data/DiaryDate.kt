/*
 * Holds a JSON date object as two required strings, __type and iso.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiaryDate(val __type: String, val iso: String)
