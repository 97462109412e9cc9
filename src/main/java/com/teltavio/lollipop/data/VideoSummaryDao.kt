/*
 * Declares storage operations for VideoSummary records: lookup by id or camera, bulk insert,
 * update and delete, clearing, and observable queries returned as LiveData or Flow.
 */
package com.teltavio.lollipop.data

import androidx.lifecycle.LiveData
import kotlinx.coroutines.flow.Flow

interface VideoSummaryDao {
    fun getVideoSummaryById(objectId: String): LiveData<VideoSummary>

    suspend fun insertAll(list: List<VideoSummary>)

    suspend fun delete(videoSummaries: List<VideoSummary>)

    suspend fun update(vararg videoSummary: VideoSummary)

    suspend fun getExpiredVideoSummaries(cameraId: String, date: String): List<VideoSummary>

    suspend fun getLatest(cameraId: String): VideoSummary

    suspend fun deleteByCameraIds(cameraIds: List<String>)

    suspend fun clear()

    fun getValidVideoSummaries(cameraId: String): Flow<List<VideoSummary>>
}
