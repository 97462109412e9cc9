package com.teltavio.lollipop.data.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.teltavio.lollipop.data.FamilyRole

/**
 * This class stores a family role selected by a user for a camera.
 */
@Entity(tableName = SelectedFamilyRoleDbEntity.TABLE_NAME)
data class SelectedFamilyRoleDbEntity(
    @PrimaryKey
    @ColumnInfo(name = "cameraId")
    val cameraId: String,

    @ColumnInfo(name = "familyRole")
    val familyRole: FamilyRole = FamilyRole.UNKNOWN
) {
    /**
     * cameraId is the primary key, so each camera holds one selected role; FamilyRole.UNKNOWN
     * applies when none is given.
     */
    companion object {
        const val TABLE_NAME = "SelectedFamilyRoleDB"
    }
}
