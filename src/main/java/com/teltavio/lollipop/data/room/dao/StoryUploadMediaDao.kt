/*
 * Room access to the story_media table, whose rows are grouped by albumId and addressed one by one
 * by dbRowId. Writes replace any row with a conflicting key. Rows can be deleted by entity, by row
 * id, by album, or all at once.
 */
package com.teltavio.lollipop.data.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.teltavio.lollipop.data.room.entity.StoryUploadMediaDbEntity

@Dao
interface StoryUploadMediaDao {

    /**
     * Returns an empty list for an album with no media.
     */
    @Query("SELECT * FROM story_media WHERE albumId=:albumId")
    suspend fun loadAllBy(albumId: String): List<StoryUploadMediaDbEntity>

    @Query("SELECT * FROM story_media WHERE dbRowId=:dbRowId")
    suspend fun load(dbRowId: String): StoryUploadMediaDbEntity

    /**
     * REPLACE drops any conflicting row and inserts the new one, returning the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: StoryUploadMediaDbEntity): Long

    /**
     * The returned row ids follow the order of entityList.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entityList: List<StoryUploadMediaDbEntity>): List<Long>

    @Delete
    suspend fun delete(entity: StoryUploadMediaDbEntity)

    /**
     * Deletes by row id alone, so no loaded entity is needed, unlike delete.
     */
    @Query("DELETE FROM story_media WHERE dbRowId=:dbRowId")
    suspend fun deleteByRowId(dbRowId: String)

    /**
     * Removes all media of one album and leaves other albums untouched.
     */
    @Query("DELETE FROM story_media WHERE albumId=:albumId")
    suspend fun deleteAllBy(albumId: String)

    @Query("DELETE FROM story_media")
    suspend fun clear()
}
