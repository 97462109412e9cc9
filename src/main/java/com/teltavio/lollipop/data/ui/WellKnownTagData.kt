/*
 * Holds one tag's text in eight languages, its order and its count, and turns itself into a
 * database entity.
 */
package com.teltavio.lollipop.data.ui

import com.teltavio.lollipop.data.room.entity.WellKnownTagDbEntity
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WellKnownTagData(
    val objectId: String = "",
    val userObjectId: String = "",
    val order: Int = 0,
    val languageEnglish: String = "",
    val languageSpanish: String = "",
    val languageGerman: String = "",
    val languageFrench: String = "",
    val languageKorea: String = "",
    val languageItaly: String = "",
    val languageRussian: String = "",
    val languageTraditionalChinese: String = "",
    val tagCount: Int = 0
) {
    /**
     * Joins the user and object ids with an underscore, e.g. user "u1" and object "t9" give
     * "u1_t9".
     */
    val dbRowId: String
        get() = "${userObjectId}_${objectId}"

    fun toDbEntity(): WellKnownTagDbEntity = WellKnownTagDbEntity(dbRowId, this)
}
