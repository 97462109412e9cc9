/*
 * Room queries over the VelteNia table, always filtered by cameraId except clear. Reads return
 * newest-first rows or a LiveData count, and deletes are suspend functions.
 */
package com.teltavio.lollipop.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface VelteNiaDao {
    /**
     * Descending order with LIMIT 1 gives the row with the largest timestamp, or null when the
     * camera has none.
     */
    @Query("SELECT * FROM VelteNia WHERE cameraId = :cameraId ORDER BY timestamp DESC LIMIT 1")
    fun getLatestVelteNia(cameraId: String): VelteNia?

    @Query("SELECT * FROM VelteNia WHERE cameraId = :cameraId ORDER BY timestamp DESC LIMIT :limit OFFSET :offset")
    fun getSleepLogsWithLimit(cameraId: String, limit: Int, offset: Int): List<VelteNia>

    /**
     * BETWEEN includes both from and to. LIMIT 1 means the list holds at most the newest row in
     * that range.
     */
    @Query("SELECT * FROM VelteNia WHERE cameraId = :cameraId AND timestamp BETWEEN :from AND :to ORDER BY timestamp DESC LIMIT 1")
    suspend fun getSleepDataInRange(cameraId: String, from: Long, to: Long): List<VelteNia>

    @Query("SELECT COUNT(*) FROM VelteNia where cameraId = :cameraId")
    fun getVelteNiaCount(cameraId: String): LiveData<Int>

    /**
     * A row with an existing (cameraId, timestamp) pair overwrites the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(sleepLogs: List<VelteNia>)

    @Update
    fun update(vararg velteNia: VelteNia)

    @Query("DELETE FROM VelteNia WHERE cameraId IN (:cameraIds)")
    suspend fun deleteByCameraIds(cameraIds: List<String>)

    @Query("DELETE FROM VelteNia")
    suspend fun clear()

    /**
     * Strict less-than keeps a log stamped exactly at clearHistoryAt.
     */
    @Query("DELETE FROM VelteNia WHERE cameraId = :cameraId AND timestamp < :clearHistoryAt")
    suspend fun deleteSleepLogsBeforeClearHistoryTime(cameraId: String, clearHistoryAt: Long)
}
