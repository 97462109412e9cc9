/*
 * Room table entity keyed by a string row id, holding one WellKnownTagData value in the table
 * named by TABLE_NAME.
 */
package com.teltavio.lollipop.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.teltavio.lollipop.data.ui.WellKnownTagData

@Entity(tableName = WellKnownTagDbEntity.TABLE_NAME)
data class WellKnownTagDbEntity (
        @PrimaryKey val dbRowId: String,
        val wellKnownTagData: WellKnownTagData
) {
    companion object {
        const val TABLE_NAME = "WellKnownTagDb"
    }
}
