/*
 * Holds the list of SignData items parsed from a sign URL result.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiarySignUrlResult(
        val datas: List<SignData>
)
