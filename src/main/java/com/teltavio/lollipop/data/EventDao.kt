/*
 * Declares storage operations for Event records, mostly keyed by camera id. These cover inserting,
 * updating and deleting, observable queries through LiveData, Flow and paged DataSource.Factory
 * results, cleanup by expiry and clear-history timestamps, and marking events as read. Suspend
 * members must be called from a coroutine, while the observable ones deliver later changes to
 * their collectors.
 */
package com.teltavio.lollipop.data

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import kotlinx.coroutines.flow.Flow

interface EventDao {

    fun insertAll(events: List<Event?>)

    fun delete(
        vararg event: Event?
    )

    suspend fun deleteAll(events: List<Event>)

    fun update(vararg event: Event?)

    fun getEventsByCameraId(cameraId: String): LiveData<List<Event>>

    fun getEvents(cameraIds: List<String>, type: Int): DataSource.Factory<Int, Event>

    fun getLatestEvent(cameraId: String): Event?

    fun getEventFlow(id: String): Flow<Event>

    fun getFilterEvents(cameraId: String, type: Int): LiveData<List<Event>>

    fun getEventsCount(cameraId: String): LiveData<Int>

    suspend fun deleteEventsBeforeClearHistoryTime(cameraId: String, clearHistoryAt: Long)

    fun getExpiredEvent(cameraId: String, currentTimestamp: Long): List<Event>

    suspend fun deleteExpired(cameraId: String, currentTime: Long)

    suspend fun deleteByCameraIds(cameraIds: List<String>)

    suspend fun clear()

    fun getEventsByLimit(cameraId: String, limit: Int, offset: Int): List<Event>

    fun getLastUpdateTime(cameraId: String?): Long?

    suspend fun markAllAsRead(read: String?)

    fun getLatestUpdateTime(cameraId: String?): Long?
}
