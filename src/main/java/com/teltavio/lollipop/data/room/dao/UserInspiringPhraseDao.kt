/*
 * Room access to the user_inspiring_phrase table. Phrases are read singly, all together, or per
 * family role with the newest first and a cap on the row count. Both insert methods replace any
 * row whose key conflicts, while update only changes existing rows.
 */
package com.teltavio.lollipop.data.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.teltavio.lollipop.data.FamilyRole
import com.teltavio.lollipop.data.room.entity.UserInspiringPhraseDbEntity

@Dao
interface UserInspiringPhraseDao {

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM user_inspiring_phrase WHERE dbRowId=:dbRowId")
    suspend fun load(dbRowId: String): UserInspiringPhraseDbEntity?

    @Query("SELECT * FROM user_inspiring_phrase")
    suspend fun loadAll(): List<UserInspiringPhraseDbEntity>

    /**
     * LIMIT caps the row count, not a date range: days = 7 returns at most the seven newest rows
     * for the role, even if they span months. Zero returns none, and in SQLite a negative value
     * removes the cap.
     */
    @Query("SELECT * FROM user_inspiring_phrase WHERE forFamilyRole=:familyRole ORDER BY created DESC LIMIT :days")
    suspend fun loadAllBy(familyRole: FamilyRole, days: Int): List<UserInspiringPhraseDbEntity>

    /**
     * REPLACE overwrites any row with the same key and returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: UserInspiringPhraseDbEntity): Long

    /**
     * The returned row ids follow the order of entityList.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entityList: List<UserInspiringPhraseDbEntity>): List<Long>

    /**
     * Matches on the primary key; no matching row means no change.
     */
    @Update
    suspend fun update(entity: UserInspiringPhraseDbEntity)

    @Delete
    suspend fun delete(entity: UserInspiringPhraseDbEntity)

    @Query("DELETE FROM user_inspiring_phrase")
    suspend fun clear()
}
