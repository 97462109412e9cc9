/*
 * Holds one phrase in English and Traditional Chinese for a family role and a baby-day range, and
 * turns itself into a database entity keyed by the phrase id joined with the role.
 */
package com.teltavio.lollipop.data

import com.teltavio.lollipop.data.room.entity.UserInspiringPhraseDbEntity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserInspiringPhrase(
    val phraseId: String,
    val familyRole: FamilyRole,
    val babyDaysLower: Int,
    val babyDaysUpper: Int,
    val serverUpdateAtSeconds: Long,
    val phraseEnglish: String,
    val phraseTraditionalChinese: String
) {

    /**
     * Database row id made of the phrase id and the family role.
     */
    fun getDbRowId(): String = "${this.phraseId}_${this.familyRole}"

    /**
     * The entity stores the whole phrase under getDbRowId, so one phrase id under roles with
     * different string forms becomes separate rows.
     */
    fun toDbEntity(): UserInspiringPhraseDbEntity =
        UserInspiringPhraseDbEntity(getDbRowId(), this)
}
