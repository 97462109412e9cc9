/*
 * Stops playing music and clears its notification when the broadcast arrives. It enqueues
 * StopMusicWorker as unique work, cancels the notification whose ID is stored in preferences, then
 * resets both that stored ID and PlayMusicWorker2.playNotificationId to -1.
 */
package com.teltavio.lollipop.push

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import app.media.AppUtils

class DismissMusicReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // DROP_WORK_REQUEST means that if the expedited quota is exhausted, the request is
        // discarded rather than run as ordinary work.
        val stopMusicRequest = OneTimeWorkRequest.Builder(StopMusicWorker::class.java)
            .setExpedited(OutOfQuotaPolicy.DROP_WORK_REQUEST)
            .build()
        // REPLACE cancels any unfinished work already queued under "play_sound_work" before
        // enqueueing this request.
        WorkManager.getInstance(context.applicationContext)
            .enqueueUniqueWork(
                "play_sound_work",
                ExistingWorkPolicy.REPLACE,
                stopMusicRequest
            )

        val id = AppUtils.getIntPrefOrDefault(
            context,
            "play_music_notification_id",
            -1
        )
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(null, id)
        AppUtils.saveInt(
            context,
            "play_music_notification_id",
            -1
        )
        PlayMusicWorker2.playNotificationId = -1
    }
}
