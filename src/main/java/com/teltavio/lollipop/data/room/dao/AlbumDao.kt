/*
 * Room access to the album table: it reads rows by user or by row id, writes rows so that a
 * conflicting key replaces the stored row, and deletes a single row, all rows of one user, or the
 * whole table.
 */
package com.teltavio.lollipop.data.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.teltavio.lollipop.data.room.entity.AlbumDbEntity

@Dao
interface AlbumDao {

    /**
     * Returns an empty list when the user has no albums.
     */
    @Query("SELECT * FROM album WHERE userId=:userId")
    suspend fun loadAllBy(userId: String): List<AlbumDbEntity>

    @Query("SELECT * FROM album WHERE dbRowId=:dbRowId")
    suspend fun load(dbRowId: String): AlbumDbEntity

    /**
     * REPLACE drops any row with the same key and inserts the new one, returning the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: AlbumDbEntity): Long

    /**
     * The returned row ids follow the order of entityList.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entityList: List<AlbumDbEntity>): List<Long>

    @Delete
    suspend fun delete(entity: AlbumDbEntity)

    /**
     * Removes only this user's rows; clear below empties the table for every user.
     */
    @Query("DELETE FROM album WHERE userId=:userId")
    suspend fun deleteAllBy(userId: String)

    @Query("DELETE FROM album")
    suspend fun clear()
}
