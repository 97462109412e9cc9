/*
 * Declares data access for Baby rows. The suspend functions do one-shot reads and writes, while
 * the Flow variants return a stream for observers instead of a single result.
 */
package com.teltavio.lollipop.data

import kotlinx.coroutines.flow.Flow

interface BabyDao {
    suspend fun insertAll(babies: List<Baby>)

    suspend fun getBabies(): List<Baby>

    fun getBabyFlow(id: String): Flow<Baby>

    fun getBabiesFlow(): Flow<List<Baby>>

    suspend fun getBaby(id: String): Baby?

    suspend fun getBabyByCamera(id: String): Baby?

    fun getBabyFlowByCamera(id: String): Flow<Baby>

    suspend fun update(baby: Baby)

    suspend fun deleteBabies(babies: List<Baby>)

    suspend fun clear()
}
