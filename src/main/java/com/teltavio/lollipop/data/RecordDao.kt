/*
 * Room access to the record table, mostly scoped to one camera id. Writes come from insert, update
 * and delete calls, and inserts overwrite any row with the same camera id and timestamp. Reads
 * return either LiveData, which Room refreshes when the table changes, or direct lists and single
 * rows, usually newest first. Non-suspend queries that return plain values run synchronously on
 * the caller's thread.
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
interface RecordDao{


    /**
     * REPLACE means that an incoming record with an existing camera id and timestamp replaces the
     * stored row entirely, including its isLatest flag.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(records: List<Record>)

    /**
     * Update records in the database.
     *
     * @param record the records to be updated.
     */
    @Update
    fun update(vararg record: Record)

    /**
     * Rows are matched only by the composite primary key, so the other fields of the passed record
     * do not affect which row is deleted.
     */
    @Delete
    fun delete(vararg record: Record)

    @Delete
    fun deleteAll(records: List<Record>)

    /**
     * Same overwrite-on-key behavior as insertAll, for a varargs call site.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg records: Record)

    /**
     * Get the records of a camera.
     *
     * @param cameraId the camera id.
     * @return the records.
     */
    @Query("SELECT * FROM record WHERE cameraId = :cameraId ORDER BY timestamp DESC")
    fun getRecordsByCameraId(cameraId: String): LiveData<List<Record>>?

    @Query("SELECT * FROM record WHERE cameraId = :cameraId ORDER BY timestamp DESC LIMIT :limit OFFSET :offset")
    fun getRecordsByLimit(cameraId: String, limit: Int, offset: Int): List<Record>?

    /**
     * Delete all records.
     */
    @Query("DELETE FROM record")
    suspend fun clear()

    /**
     * The comparison is strict, so a record stamped exactly at clearHistoryAt is kept.
     */
    @Query("DELETE FROM record WHERE cameraId = :cameraId AND timestamp < :clearHistoryAt")
    suspend fun deleteRecordsBeforeClearHistoryTime(cameraId: String, clearHistoryAt: Long)

    /**
     * Both bounds are exclusive: with from=100 and to=200, only timestamps 101 through 199 match.
     */
    @Query("SELECT * FROM record WHERE timestamp > :from AND timestamp < :to AND cameraId = :cameraId")
    suspend fun getRecordsInRange(cameraId: String, from: Long, to: Long): List<Record>

    @Query("SELECT count(*) FROM record WHERE cameraId = :cameraId")
    fun getRecordsCount(cameraId: String): LiveData<Int>

    /**
     * This reads the isLatest flag instead of ordering by timestamp as getLastRecord does, so the
     * two queries can return different rows.
     */
    @Query("SELECT * FROM record where isLatest=1 and cameraId = :cameraId")
    fun getLatestRecord(cameraId: String): Record?

    @Query("SELECT * FROM record where cameraId = :cameraId ORDER BY timestamp DESC LIMIT 1")
    fun getLastRecord(cameraId: String): Record?

    @Query("SELECT timestamp FROM record where cameraId = :cameraId order by timestamp desc limit 1")
    fun getLatestUpdateTime(cameraId: String): Long?

    @Query("SELECT * FROM record  where cameraId = :cameraId and expirationDate<=:currentTime order by timestamp")
    fun getExpiredRecord(cameraId: String, currentTime: Long): List<Record>

    /**
     * An empty list expands to an empty IN clause, which matches and deletes nothing.
     */
    @Query("delete from record where cameraId in (:cameraIds)")
    suspend fun deleteByCameraIds(cameraIds: List<String>)

    /**
     * Get the newest record of a camera.
     *
     * @param cameraId the camera id.
     * @return the records.
     */
    @Query("SELECT * FROM record WHERE cameraId = :cameraId ORDER BY timestamp DESC LIMIT 1")
    fun getTimestampRecord(cameraId: String): List<Record>
}
