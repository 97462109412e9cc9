/*
 * Room access to the user_saved_phrase table, where rows are scoped by camera and can be narrowed
 * further by user and family role. insert, insertAll and upsert all use REPLACE, so insert and
 * upsert behave the same except that only insert returns the row id. update, by contrast, changes
 * only an existing row.
 */
package com.teltavio.lollipop.data.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.teltavio.lollipop.data.FamilyRole
import com.teltavio.lollipop.data.room.entity.UserSavedPhraseDbEntity

@Dao
interface UserSavedPhraseDao {

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM user_saved_phrase WHERE dbRowId=:dbRowId")
    suspend fun load(dbRowId: String): UserSavedPhraseDbEntity?

    @Query("SELECT * FROM user_saved_phrase WHERE cameraId=:cameraId")
    suspend fun loadAllBy(cameraId: String): List<UserSavedPhraseDbEntity>

    /**
     * All three conditions must match; a phrase saved by another user on the same camera is
     * excluded.
     */
    @Query("SELECT * FROM user_saved_phrase WHERE cameraId=:cameraId AND userId=:userId AND forFamilyRole=:familyRole")
    suspend fun loadAllBy(cameraId: String, userId: String, familyRole: FamilyRole): List<UserSavedPhraseDbEntity>

    /**
     * Overwrites any row with the same key, just as upsert does, and returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: UserSavedPhraseDbEntity): Long

    /**
     * The returned row ids follow the order of entityList.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entityList: List<UserSavedPhraseDbEntity>): List<Long>

    @Update
    suspend fun update(entity: UserSavedPhraseDbEntity)

    /**
     * Same REPLACE write as insert, with no row id returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: UserSavedPhraseDbEntity)

    @Delete
    suspend fun delete(entity: UserSavedPhraseDbEntity)

    /**
     * Removes the camera's phrases for all users and roles.
     */
    @Query("DELETE FROM user_saved_phrase WHERE cameraId=:cameraId")
    suspend fun deleteAllBy(cameraId: String)

    @Query("DELETE FROM user_saved_phrase")
    suspend fun clear()
}
