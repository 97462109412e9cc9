/*
 * Wraps a DiarySignUrlResult under the required JSON key result.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiarySignUrlResponse(val result: DiarySignUrlResult)
