/*
 * Stores one FeatureLabData per Room row, keyed by the string dbRowId, with its fields flattened
 * into the same table.
 */
package com.teltavio.lollipop.data.room.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.teltavio.lollipop.data.ui.FeatureLabData

@Entity(tableName = FeatureLabDbEntity.TABLE_NAME)
data class FeatureLabDbEntity(
    @PrimaryKey
    @ColumnInfo(name = "dbRowId")
    val dbRowId: String,

    @Embedded
    val featureLabData: FeatureLabData
) {
    companion object {
        const val TABLE_NAME = "FeatureLabDB"
    }
}
