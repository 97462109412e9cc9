/*
 * Stores a ParsePrimaryUser in Room keyed by objectId, with role in its own column next to the
 * embedded user's flattened fields.
 */
package com.teltavio.lollipop.data.room.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.teltavio.lollipop.data.ParsePrimaryUser

/**
 * The Unknown default for role applies only when Kotlin code omits it, not as a column default.
 */
@Entity(tableName = ParsePrimaryUserDbEntity.TABLE_NAME)
data class ParsePrimaryUserDbEntity(
    @PrimaryKey
    @ColumnInfo(name = "objectId")
    val objectId: String,

    @ColumnInfo(name = "role")
    val role: ParsePrimaryUser.Role = ParsePrimaryUser.Role.Unknown,

    @Embedded
    val parsePrimaryUser: ParsePrimaryUser
) {
    companion object {
        const val TABLE_NAME = "ParsePrimaryUserDB"
    }
}
