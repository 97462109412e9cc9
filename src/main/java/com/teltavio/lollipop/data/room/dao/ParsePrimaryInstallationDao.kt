/*
 * Room access to the primary_installation table, where one row lives under a fixed dbId. load()
 * with no argument reads that row, or returns null when absent. insert uses Room's default abort
 * strategy and fails on an existing key, update changes only a row that already exists, and upsert
 * replaces whatever row holds the same key.
 */
package com.teltavio.lollipop.data.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.teltavio.lollipop.data.room.entity.ParsePrimaryInstallationDbEntity

@Dao
interface ParsePrimaryInstallationDao {

    /**
     * The default argument fetches the row under the fixed id, so an entity must be saved with
     * that dbId to be found.
     */
    @Query("SELECT * FROM primary_installation WHERE dbId=:dbId")
    suspend fun load(dbId: String = "unique_id_for_singleton"): ParsePrimaryInstallationDbEntity?

    @Insert
    suspend fun insert(entity: ParsePrimaryInstallationDbEntity): Long

    /**
     * Matches on the primary key; if no row matches, nothing is changed.
     */
    @Update
    suspend fun update(entity: ParsePrimaryInstallationDbEntity)

    /**
     * Replaces an existing row with the same key or inserts a new one, so callers need not know
     * whether the row exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: ParsePrimaryInstallationDbEntity)

    @Delete
    suspend fun delete(user: ParsePrimaryInstallationDbEntity)

    @Query("DELETE FROM primary_installation")
    suspend fun clear()
}
