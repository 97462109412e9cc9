/*
 * Saves each UserSavedPhrase as one Room row keyed by dbRowId, with its fields embedded as this
 * table's columns.
 */
package com.teltavio.lollipop.data.room.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.teltavio.lollipop.data.UserSavedPhrase

@Entity(tableName = UserSavedPhraseDbEntity.TABLE_NAME)
data class UserSavedPhraseDbEntity(
    @PrimaryKey
    @ColumnInfo(name = "dbRowId")
    val dbRowId: String,

    @Embedded
    val userSavedPhrase: UserSavedPhrase
) {
    companion object {
        const val TABLE_NAME = "UserSavedPhraseDb"
    }
}
