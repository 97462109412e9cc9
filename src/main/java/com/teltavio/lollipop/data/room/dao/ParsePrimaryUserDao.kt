/*
 * Room access to the user table, filtered by role. There is no replacing write: insert aborts on a
 * duplicate key, so callers must pick insert for new rows and update for existing ones.
 */
package com.teltavio.lollipop.data.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.data.room.entity.ParsePrimaryUserDbEntity

@Dao
interface ParsePrimaryUserDao {

    /**
     * Returns every row with the given role, or an empty list when none match.
     */
    @Query("SELECT * FROM user WHERE role=:role")
    suspend fun loadAll(role: ParsePrimaryUser.Role): List<ParsePrimaryUserDbEntity>

    /**
     * Uses Room's default abort strategy, so a duplicate primary key throws instead of
     * overwriting.
     */
    @Insert
    suspend fun insert(entity: ParsePrimaryUserDbEntity): Long

    @Update
    suspend fun update(entity: ParsePrimaryUserDbEntity)

    @Delete
    suspend fun delete(user: ParsePrimaryUserDbEntity)

    /**
     * Deletes every user row, whatever its role.
     */
    @Query("DELETE FROM user")
    suspend fun clear()
}
