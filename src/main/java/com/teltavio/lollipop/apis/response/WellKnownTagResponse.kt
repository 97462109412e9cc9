/*
 * Holds the parsed form of a tag list response: a wrapper whose results list carries tag objects,
 * each with an id, an order value, one label per language code and two timestamp strings.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WellKnownTagResponse(
    val results: List<WellKnownTagObject>
) {
    /**
     * Every field has a default, so JSON that leaves out a key still builds an object, and each
     * lang_ key maps onto its Kotlin property through its Json name.
     */
    @JsonClass(generateAdapter = true)
    data class WellKnownTagObject(
        val objectId: String = "",
        val order: Int = 0,
        @Json(name = "lang_en") val languageEnglish: String = "", // English
        @Json(name = "lang_es") val languageSpanish: String = "", // Spanish
        @Json(name = "lang_de") val languageGerman: String = "", // German
        @Json(name = "lang_fr") val languageFrench: String = "", // French
        @Json(name = "lang_ko") val languageKorea: String = "", // Korean
        @Json(name = "lang_it") val languageItaly: String = "", // Italian
        @Json(name = "lang_ru") val languageRussian: String = "", // Russian
        @Json(name = "lang_zh_tw") val languageTraditionalChinese: String = "", // Traditional Chinese
        val updatedAt: String = "",
        val createdAt: String = ""
    )
}
