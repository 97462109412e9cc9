/*
 * Plays a looping alarm sound for a push event and shows an ongoing alarm notification with a
 * dismiss action, or, when a previous alarm is still recorded, clears that alarm instead. The
 * stored preference "play_music_notification_id" acts as the toggle: a successful start writes the
 * notification id there, and a later run that finds it cancels the "play_sound_work" unique work
 * and the notification. The player is prepared asynchronously, and playback starts only after the
 * prepared callback fires. The worker then stays alive, waking every minute, until it is stopped;
 * then it silences the player, removes the notification and releases the player.
 */
package com.teltavio.lollipop.push

import android.app.Notification
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.activity.HomePageActivity
import com.google.gson.Gson
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import notification.PushNotificationHelper
import app.media.AppUtils
import java.util.concurrent.CancellationException

open class PlayMusicWorker2(val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    /**
     * Parsed once, when the worker is constructed, from the "push_data" input string; every
     * notification field below is read from it.
     */
    private val pushData = Gson().fromJson(inputData.keyValueMap["push_data"] as? String, PushData::class.java)

    private var mediaPlayer: MediaPlayer? = null //Loop播放媒體檔

    override suspend fun doWork(): Result {

        // A value other than -1 means an alarm notification from an earlier run is still recorded,
        // so this run only tears it down and returns without playing anything.
        when (val notificationId = AppUtils.getIntPrefOrDefault(context, "play_music_notification_id", -1)) {
            -1 -> {
                //do nothing
            }
            else -> {
                WorkManager.getInstance(context).cancelUniqueWork("play_sound_work")
                NotificationManagerCompat.from(context).cancel(notificationId)
                // Reset to -1 so the next run starts a new alarm rather than toggling off again.
                AppUtils.saveInt(context, "play_music_notification_id", -1)
                return Result.success()
            }
        }

        val player = MediaPlayer()
        val prepared = CompletableDeferred<Boolean>()
        // Any exception during setup makes success false, which skips playback and the
        // notification; the worker still waits in the loop below until it is stopped.
        val success = try {
            player.setAudioAttributes(createAudioAttributes())
            player.setWakeMode(applicationContext, PowerManager.PARTIAL_WAKE_LOCK)
            val sound = getRingtoneUri()
            try {
                player.setDataSource(applicationContext, sound)
            } catch (e: Exception) {
                // A saved sound that cannot be opened gives way to the default alarm sound, as with
                // no saved sound. The silent choice ("mute") stays silent.
                if (sound.toString() == applicationContext.getString(R.string.ringtone_uri_mute)) throw e
                player.setDataSource(applicationContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
            }
            player.isLooping = true
            // The listener is set before prepareAsync, so a quick prepare is not missed.
            player.setOnPreparedListener { prepared.complete(true) }
            player.prepareAsync()
            // Assigned only after every setup call has returned, so mediaPlayer stays null when
            // setup failed.
            mediaPlayer = player

            true
        } catch (ex: Exception) {
            false
        }

        val ready = if (success) {
            // Suspends until the prepared listener completes the deferred with true.
            prepared.await()
        } else {
            false
        }

        if (ready) {
            mediaPlayer?.start()

            // toInt keeps only the low 32 bits of the creation time. The companion field is set
            // here, before createDismissPendingIntent reads it.
            playNotificationId = pushData.createTime.toInt()

            val time = pushData.eventTime ?: pushData.createTime

            // There are three cases: an action other than "breathNotBreathing" uses the generic
            // push intent, a "breathNotBreathing" push with a cid opens the event screen on top of
            // the home page, and one without a cid falls back to the home intent.
            val pendingIntent = if (pushData.action != "breathNotBreathing") {
                PushNotificationHelper.getPushIntent(context, pushData)
            } else if (!pushData.cid.isNullOrEmpty()) {
                TaskStackBuilder.create(context).run {
                    addNextIntent(HomePageActivity.launcher.createIntent(context))
                    //使用 push data 的事件時間
                    addNextIntent(MainActivity.getEventIntent(context, 12, pushData.cid!!, pushData.eventTime ?: pushData.createTime))
                    val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    } else PendingIntent.FLAG_UPDATE_CURRENT
                    // The push data hash is the request code, so pushes with different data get
                    // separate pending intents, while FLAG_UPDATE_CURRENT refreshes the extras of
                    // a matching one.
                    getPendingIntent(pushData.hashCode(), flags)
                }
            } else {
                PushNotificationHelper.getHomeIntent(context)
            }

            val dismissPendingIntent = createDismissPendingIntent()
            val dismissAction = IconCompat.createWithResource(null, "", R.drawable.ic_notify_do_not_disturb_24px).run {
                val dismiss = context.getString(R.string.common_get_dismiss)
                NotificationCompat.Action.Builder(this, dismiss, dismissPendingIntent).build()
            }

            val receivePushSetting = PushNotificationHelper.getSettingsIntent(context)

            // The dismiss action is the only action added, so index 0 in the compact media view is
            // that button. Ongoing keeps the notification from being swiped away while the sound
            // loops.
            val notification = getNbuilder()
                    .setSmallIcon(R.drawable.ic_call_end_24px)
                    .setContentTitle(pushData.localizeTitle(context))
                    .setContentText(pushData.localizeBody(context))
                    .setStyle(MediaStyle().setShowActionsInCompactView(0))
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setWhen(time)
                    .setColor(ContextCompat.getColor(context, R.color.appRed))
                    .addAction(dismissAction)
                    .setCategory(Notification.CATEGORY_ALARM)
                    .setFullScreenIntent(receivePushSetting, true)
                    .setOngoing(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .build()

            NotificationManagerCompat.from(context).notify(playNotificationId, notification)
            // Recording the id is what lets the next run of this worker act as a stop request.
            AppUtils.saveInt(context, "play_music_notification_id", playNotificationId)
        }

        //每分鐘檢查一次，被取消時停止播放並移除通知
        while (!isStopped) {
            // The delay is where cancellation arrives; once it is caught, isStopped is true and
            // the loop ends.
            try {
                delay(60000)
            } catch (e: CancellationException) {
                mediaPlayer?.stop()
                NotificationManagerCompat.from(context).cancel(playNotificationId)
            }
        }
        // Releases the local player even when setup failed or playback never started.
        player.release()

        return Result.success()
    }

    private fun getNbuilder() = NotificationCompat.Builder(context, "0091_alarm_sound")


    companion object {
        // Shared by every instance in the process, so the dismiss intent and the cleanup in doWork
        // see the id set by the latest start.
        var playNotificationId = -1 //Loop播放媒體通知列ID
    }



    /**
     * Notification usage plays the sound as a notification; the function is open so subclasses can
     * supply other attributes.
     */
    open fun createAudioAttributes(): AudioAttributes {
        return AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
    }

    /**
     * A saved "ringtone_uri" is used even when it holds the mute value; doWork falls back to the
     * default alarm only when that saved value fails to open and is not mute.
     */
    open fun getRingtoneUri(): Uri {
        return if (AppUtils.hasPreference(context, "ringtone_uri")) {
            Uri.parse(AppUtils.getStringPref(context, "ringtone_uri"))
        } else {
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        }
    }

    /**
     * Carries the current playNotificationId to DismissMusicReceiver, so it must be built after
     * that id is assigned.
     */
    private fun createDismissPendingIntent(): PendingIntent {
        val dismissIntent = Intent(context, DismissMusicReceiver::class.java)
        dismissIntent.putExtra("notification_id", playNotificationId)
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
        } else PendingIntent.FLAG_ONE_SHOT

        // Request code 0 is shared by every dismiss intent, and FLAG_ONE_SHOT lets this one be
        // sent only once.
        return PendingIntent.getBroadcast(context, 0, dismissIntent, flags)
    }    
}
