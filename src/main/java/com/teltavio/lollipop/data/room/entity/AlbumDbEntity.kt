/*
 * Maps one AlbumData to a Room row keyed by dbRowId; @Embedded spreads its fields into this
 * table's own columns.
 */
package com.teltavio.lollipop.data.room.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.teltavio.lollipop.data.ui.AlbumData

/**
 * To save album data in local database
 */
@Entity(tableName = AlbumDbEntity.TABLE_NAME)
data class AlbumDbEntity(
    @PrimaryKey
    @ColumnInfo(name = "dbRowId")
    val dbRowId: String,

    @Embedded
    val albumData: AlbumData
) {
    companion object {
        /**
         * Const, as annotation arguments must be compile-time constants.
         */
        const val TABLE_NAME = "AlbumDB"
    }
}
