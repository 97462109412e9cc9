/*
 * Declares MelvaVex access by camera id: a list Flow, latest updatedAt per type, bulk insert,
 * clear and per-camera delete.
 */
package com.teltavio.lollipop.data

import kotlinx.coroutines.flow.Flow

interface MelvaVexDao {

    fun getMelvaVexFlow(cameraId: String): Flow<List<MelvaVex>>

    suspend fun getLatestUpdatedAt(cameraId: String, type: String): String?

    suspend fun insertAll(list: List<MelvaVex>)

    suspend fun clear()

    suspend fun deleteByCameraIds(cameraIds: List<String>)
}
