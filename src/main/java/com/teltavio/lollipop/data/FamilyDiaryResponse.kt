package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter. The results key is required and may not be null.
 */
@JsonClass(generateAdapter = true) // generate moshi adapter class
data class FamilyDiaryResponse(val results: List<FamilyDiary>)
