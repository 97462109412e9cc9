/*
 * Room access to the FeatureLabDB table, whose rows are matched on the userObjectId column. It
 * loads or deletes one user's row, replaces a row whose key conflicts on write, and can empty the
 * table.
 */
package com.teltavio.lollipop.data.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.teltavio.lollipop.data.room.entity.FeatureLabDbEntity

@Dao
interface FeatureLabDao {

    /**
     * Returns null when the user has no row.
     */
    @Query("SELECT * FROM FeatureLabDB where userObjectId=:userId")
    suspend fun loadBy(userId: String): FeatureLabDbEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: FeatureLabDbEntity): Long

    @Delete
    suspend fun delete(entity: FeatureLabDbEntity)

    /**
     * Removes every row for the given userObjectId, whereas delete matches on the entity's primary
     * key.
     */
    @Query("DELETE FROM FeatureLabDB where userObjectId=:userId")
    suspend fun deleteBy(userId: String)

    @Query("DELETE FROM FeatureLabDB")
    suspend fun clear()
}
