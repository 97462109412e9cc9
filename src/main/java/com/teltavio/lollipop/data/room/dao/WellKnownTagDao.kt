/*
 * Room access to the well_known_tag table. Tags are read per user, written so that a conflicting
 * key replaces the stored row, and deleted one at a time or all at once.
 */
package com.teltavio.lollipop.data.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.teltavio.lollipop.data.room.entity.WellKnownTagDbEntity

@Dao
interface WellKnownTagDao {
    /**
     * Returns an empty list when the user has no tags.
     */
    @Query("SELECT * FROM well_known_tag WHERE userId=:userId")
    suspend fun loadAllBy(userId: String): List<WellKnownTagDbEntity>

    /**
     * REPLACE swaps in the new row for any row with the same key and returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: WellKnownTagDbEntity): Long

    /**
     * The returned row ids follow the order of entityList.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entityList: List<WellKnownTagDbEntity>): List<Long>

    @Delete
    suspend fun delete(entity: WellKnownTagDbEntity)

    /**
     * Empties the table for every user, unlike loadAllBy, which is scoped to one user.
     */
    @Query("DELETE FROM well_known_tag")
    suspend fun clear()
}
