/*
 * Saves each UserInspiringPhrase as one Room row keyed by dbRowId, its fields embedded as columns
 * of this table.
 */
package com.teltavio.lollipop.data.room.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.teltavio.lollipop.data.UserInspiringPhrase

@Entity(tableName = UserInspiringPhraseDbEntity.TABLE_NAME)
data class UserInspiringPhraseDbEntity(
    @PrimaryKey
    @ColumnInfo(name = "dbRowId")
    val dbRowId: String,

    @Embedded
    val userInspiringPhrase: UserInspiringPhrase
) {
    companion object {
        const val TABLE_NAME = "UserInspiringPhraseDb"
    }
}
