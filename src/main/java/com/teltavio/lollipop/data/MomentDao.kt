/*
 * Gives Room access to per-camera motion and noise records, kept in two tables of the same shape
 * that get matching query sets: batch insert, update by key, newest-first paging, latest-row
 * lookups, deletes and live row counts.
 */
package com.teltavio.lollipop.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface MomentDao {
    /**
     * Room's default conflict strategy applies, so a row whose cameraId and timestamp already
     * exist aborts the insert with an exception.
     */
    @Insert
    fun insertMotions(motions: List<Motion>)

    @Update
    fun updateMotion(vararg motion: Motion)

    /**
     * Pages run newest first; for example, limit 20 with offset 40 returns the 41st to 60th most
     * recent rows for that camera.
     */
    @Query("SELECT * FROM motion WHERE cameraId = :cameraId ORDER BY timestamp DESC LIMIT :limit OFFSET :offset")
    fun getMotionsWithLimit(cameraId: String, limit: Int, offset: Int): List<Motion>

    @Query("SELECT * FROM motion WHERE cameraId = :cameraId ORDER BY timestamp DESC LIMIT 1")
    fun getLatestMotion(cameraId: String): Motion?

    @Query("SELECT timestamp FROM motion WHERE cameraId = :cameraId ORDER BY timestamp DESC LIMIT 1")
    fun getLatestMotionTime(cameraId: String): Long?

    @Query("DELETE FROM motion WHERE cameraId in (:cameraIds)")
    suspend fun deleteMotionsByCameraIds(cameraIds: List<String>)

    @Query("DELETE FROM motion")
    suspend fun clearMotion()

    @Insert
    fun insertNoises(noises: List<Noise>)

    @Update
    fun updateNoise(vararg noise: Noise)

    @Query("SELECT * FROM noise WHERE cameraId = :cameraId ORDER BY timestamp DESC LIMIT :limit OFFSET :offset")
    fun getNoisesWithLimit(cameraId: String, limit: Int, offset: Int): List<Noise>

    @Query("SELECT * FROM noise WHERE cameraId = :cameraId ORDER BY timestamp DESC LIMIT 1")
    fun getLatestNoise(cameraId: String): Noise?

    @Query("SELECT timestamp FROM noise WHERE cameraId = :cameraId ORDER BY timestamp DESC LIMIT 1")
    fun getLatestNoiseTime(cameraId: String): Long?

    @Query("DELETE FROM noise WHERE cameraId in (:cameraIds)")
    suspend fun deleteNoisesByCameraIds(cameraIds: List<String>)

    @Query("DELETE FROM noise")
    suspend fun clearNoise()

    /**
     * The LiveData re-queries and emits a new count whenever the motion table changes, so
     * observers follow inserts and deletes.
     */
    @Query("SELECT COUNT(cameraId) FROM motion WHERE cameraId = :cameraId")
    fun getLiveMotionCount(cameraId: String): LiveData<Int>

    @Query("SELECT COUNT(cameraId) FROM noise WHERE cameraId = :cameraId")
    fun getLiveNoiseCount(cameraId: String): LiveData<Int>
}
