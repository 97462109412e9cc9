/*
 * Holds a required JSON list of FileBody entries under files.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiarySignUrlRequest(val files: List<FileBody>)
