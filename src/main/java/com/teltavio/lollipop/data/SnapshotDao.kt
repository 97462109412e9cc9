/*
 * Room queries over camera_snapshot, each scoped by camera_id except clear. LiveData results
 * re-emit when the table changes. The three query-based deletes are suspend functions, while the
 * other calls block the calling thread.
 */
package com.teltavio.lollipop.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface SnapshotDao {
    @Query("SELECT * FROM camera_snapshot WHERE camera_id = :cameraId")
    fun getSnapshotsByCameraId(cameraId: String): LiveData<List<Snapshot>>

    /**
     * MAX over zero rows yields SQL NULL, hence the nullable Long.
     */
    @Query("SELECT MAX(timestamp) FROM camera_snapshot WHERE camera_id = :cameraId")
    fun getLatestUpdateTime(cameraId: String): Long?

    @Query("SELECT * FROM camera_snapshot WHERE camera_id = :cameraId ORDER BY timestamp ASC LIMIT :limit OFFSET :offset")
    fun getSnapshotsByLimit(cameraId: String, limit: Int, offset: Int): List<Snapshot>

    @Query("SELECT * FROM camera_snapshot WHERE camera_id = :cameraId ORDER BY timestamp DESC LIMIT 1")
    fun getLatestSnapshot(cameraId: String): Snapshot?

    @Query("SELECT COUNT(*) from camera_snapshot where camera_id = :cameraId")
    fun getSnapshotsCount(cameraId: String): LiveData<Int>

    /**
     * The comparison is strict, so a row whose expiration_date equals currentTime is not returned.
     */
    @Query("SELECT * FROM camera_snapshot WHERE camera_id = :cameraId AND expiration_date < :currentTime")
    fun getExpiredSnapshots(cameraId: String, currentTime: Long): List<Snapshot>

    /**
     * A row whose camera_id already exists replaces the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(snapshots: List<Snapshot>)

    @Update
    fun update(vararg snapshot: Snapshot)

    /**
     * Ascending order with LIMIT 1 returns the smallest, that is oldest, timestamp for the camera.
     */
    @Query("SELECT timestamp FROM camera_snapshot WHERE camera_id = :cameraId ORDER BY timestamp ASC LIMIT 1")
    fun getLastTimestamp(cameraId: String): Long?

    @Delete
    fun delete(vararg snapshot: Snapshot)

    @Delete
    fun deleteAll(snapshots: List<Snapshot>)

    @Query("DELETE FROM camera_snapshot WHERE camera_id IN (:cameraIds)")
    suspend fun deleteByCameraIds(cameraIds: List<String>)

    @Query("DELETE FROM camera_snapshot")
    suspend fun clear()

    /**
     * Strict less-than keeps a row stamped exactly at clearHistoryAt.
     */
    @Query("DELETE FROM camera_snapshot WHERE camera_id = :cameraId AND timestamp < :clearHistoryAt")
    suspend fun deleteSnapshotsBeforeClearHistoryTime(cameraId: String, clearHistoryAt: Long)
}
