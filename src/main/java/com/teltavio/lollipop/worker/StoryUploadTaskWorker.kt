/*
 * Waits until the album source reports ready, then resumes the pending story upload if a current
 * album exists, or clears the stored story upload data if none does, and reports success to
 * WorkManager in both cases.
 */
package com.teltavio.lollipop.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.manager.StoryUploadTaskManager
import app.manager.clearStoryUploadDb
import app.manager.resumeUpload
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class StoryUploadTaskWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams), KoinComponent {

    val repository: StoryUploadTaskManager by inject()


    override suspend fun doWork(): Result = with(repository) {
        albumSource.awaitReady()

        if (findCurrentAlbum() != null) {
            resumeUpload()
        }
        else {
            clearStoryUploadDb()
        }

        Result.success()
    }

}
