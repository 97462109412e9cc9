/*
 * A WorkManager coroutine worker whose doWork reports success at once and does nothing else.
 */
package com.teltavio.lollipop.push

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class StopMusicWorker(appContext: Context, workerParams: WorkerParameters):
    CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        return Result.success()
    }
}
