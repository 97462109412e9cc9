/*
 * Room queries on the schedule table that select schedules by the embedded pt_objectId camera
 * column. getSchedulesFlow emits the list again whenever the table changes, while the suspend
 * methods return a single result.
 */
package com.teltavio.lollipop.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface VideoSummaryScheduleDao {

  // A schedule with the same objectId as an existing one replaces it.
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertAll(list: List<VideoSummarySchedule>)

  @Query("SELECT * FROM schedule WHERE pt_objectId = :cameraId")
  suspend fun getSchedules(cameraId: String): List<VideoSummarySchedule>

  @Query("SELECT * FROM schedule WHERE pt_objectId = :cameraId")
  fun getSchedulesFlow(cameraId: String): Flow<List<VideoSummarySchedule>>

  @Query("DELETE FROM schedule")
  suspend fun clear()

  @Query("DELETE FROM schedule WHERE pt_objectId = :cameraId")
  suspend fun delete(cameraId: String)
}
