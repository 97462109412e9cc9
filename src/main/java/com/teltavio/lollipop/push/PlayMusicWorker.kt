/*
 * Defines a coroutine worker whose doWork reports success immediately without doing any work.
 */
package com.teltavio.lollipop.push

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class PlayMusicWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return Result.success()
    }
}
