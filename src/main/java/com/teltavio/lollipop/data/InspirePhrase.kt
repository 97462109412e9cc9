/*
 * Holds one phrase for Moshi's generated adapter: lang_en and lang_zh_tw must be present or
 * parsing fails, other languages may be null, and baby_days_lower to baby_days_upper bound its day
 * range.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InspirePhrase(
    val baby_days_lower: Int,
    val baby_days_upper: Int,
    val createdAt: String,
    val lang_en: String,
    val lang_zh_tw: String,
    val lang_es: String?,
    val lang_fr: String?,
    val lang_de: String?,
    val lang_it: String?,
    val lang_ja: String?,
    val lang_ru: String?,
    val lang_ko: String?,
    val objectId: String,
    val role: String,
    val updatedAt: String,
    val visible: Boolean,
)
