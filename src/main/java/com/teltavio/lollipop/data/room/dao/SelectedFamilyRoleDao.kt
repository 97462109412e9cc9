/*
 * Room access to the selected_family_role table, keyed by camera. load returns null for a camera
 * with no stored role. insert replaces a conflicting row despite its name, while update only
 * changes a row that already exists.
 */
package com.teltavio.lollipop.data.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.teltavio.lollipop.data.room.entity.SelectedFamilyRoleDbEntity

@Dao
interface SelectedFamilyRoleDao {

    /**
     * Returns null when no role has been stored for this camera.
     */
    @Query("SELECT * FROM selected_family_role WHERE cameraId=:cameraId")
    suspend fun load(cameraId: String): SelectedFamilyRoleDbEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: SelectedFamilyRoleDbEntity): Long

    /**
     * Matches on the primary key; an unknown key leaves the table unchanged.
     */
    @Update
    suspend fun update(entity: SelectedFamilyRoleDbEntity)

    @Delete
    suspend fun delete(entity: SelectedFamilyRoleDbEntity)

    /**
     * Empties the table for every camera.
     */
    @Query("DELETE FROM selected_family_role")
    suspend fun clear()
}
