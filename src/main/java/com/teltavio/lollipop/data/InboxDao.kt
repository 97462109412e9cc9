/*
 * Declares inbox storage: the message list as an observable Flow, plus suspend calls to insert,
 * mark read, delete and read the newest updatedAt.
 */
package com.teltavio.lollipop.data

import kotlinx.coroutines.flow.Flow

interface InboxDao {
    fun getInbox(): Flow<List<Inbox>>

    suspend fun insertAll(inboxList: List<Inbox>)

    suspend fun getLatestUpdatedAt(): Long?

    suspend fun updateAllAsRead()

    suspend fun deleteExpired(timestamp: Long)

    suspend fun clear()

    suspend fun deleteByCameraIds(cameraIds: List<String>)
}
