/*
 * Handles Parse push broadcasts: for a receive action with a logged-in user, it parses the
 * "com.parse.Data" extra into PushData and branches on its category. Breathing alarms start sound
 * and open a full-screen activity, and the video summary is handed to a coroutine. Most other
 * categories build a notification whose tap opens a back stack of activities, while sensor-type
 * categories go through showNotification. Every branch that completes ends by sending a local
 * broadcast and setting an unread flag on networkStore. Event categories use "received_push_event"
 * with setHasUnreadEvent, and the others use "received_push_others" with setHasUnreadNotification.
 */
package com.teltavio.lollipop.push

import push.BreathMusicScheduler
import push.VideoSummaryNotificationCoroutine
import android.app.Notification
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.NoBreathDetectedActivity
import com.teltavio.lollipop.camerasettings.CameraSettingActivity
import com.teltavio.lollipop.camerasettings.usergroup.ShareUserListActivity
import com.teltavio.lollipop.ui.activity.HomePageActivity
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import app.manager.ParsePrimaryUserManager
import notification.PushNotificationFactory
import util.getBooleanPref
import util.getBooleanPrefOrDefault
import org.koin.java.KoinJavaComponent.inject
import app.manager.CoroutineManager

class PushReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Passed as the request code to every getPendingIntent call below, so the request code
         * never distinguishes these pending intents from one another.
         */
        const val defaultFlag = 0
    }

    /**
     * Built on the first push that gets past the user check, and built separately for each
     * PushReceiver instance.
     */
    private val pushDataAdapter: Lazy<JsonAdapter<PushData>> = lazy {
        Moshi.Builder().build()
            .adapter(PushData::class.java)
    }

    /**
     * Koin resolves the manager on the first .value read in onReceive, not when the receiver is
     * created.
     */
    private val userSession = inject<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java)

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.parse.push.intent.RECEIVE" -> {
                // With no logged-in user the push is dropped entirely: no notification, sound,
                // broadcast or unread flag.
                if (userSession.value.currentUser == null)
                    return

                // A missing extra or a JSON null returns quietly; malformed JSON makes fromJson
                // throw, and nothing here catches it.
                val pushData = intent.getStringExtra("com.parse.Data") ?: return
                val data = pushDataAdapter.value.fromJson(pushData) ?: return
                // The category also becomes the channel id of every NotificationCompat.Builder
                // below, so on Android 8 and later a channel with that id must already exist for
                // the notification to appear.
                when (data.getCategory()) {
                    "0051_breath_normal" -> {
                        // Defaults to true, so a user who never changed this setting still gets
                        // the notification.
                        if (context.getBooleanPrefOrDefault(
                                "breathing_notification_breath_normal", true
                            )
                        )
                            showNotification(context, data)

                    }

                    "0050_no_breath" -> {
                        // When this preference is off, nothing at all happens for a no-breath
                        // push, not even the broadcast or the unread flag.
                        if (context.getBooleanPrefOrDefault(
                                "breathing_notification_red_warning", true
                            )
                        ) {
                            // Android 12 (API 31) and later schedule the sound through
                            // BreathMusicScheduler; older versions start PushSoundService
                            // directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                BreathMusicScheduler(context, data).schedule()
                            } else {
                                PushSoundService.start(context, data)
                            }
                            // If cid is null the branch returns here, after the sound has already
                            // started, so the activity, broadcast and unread flag are skipped.
                            val intentNoBreath = NoBreathDetectedActivity.createIntent(context, data.cid ?: return)
                            // Starting an activity from a receiver's non-Activity context requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            intentNoBreath.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intentNoBreath)

                            // This shadows the intent parameter, and listeners read the camera id
                            // from the "camera_id" extra.
                            val intent = Intent("received_push_event")
                            intent.putExtra("camera_id", data.cid)
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                            LollipopApplication.get(context).networkStore.setHasUnreadEvent(true)
                        }
                    }

                    "0042_video_summary" -> {
                        // Runs in a scope obtained from CoroutineManager for the application, and
                        // onReceive returns without waiting for it; this branch sends no broadcast
                        // and sets no unread flag itself.
                        CoroutineManager.scopeFor(LollipopApplication.get(context)).launch {
                            VideoSummaryNotificationCoroutine(context, data)
                        }
                    }

                    "0031_permission" -> {
                        // Back stack for the notification tap: HomePageActivity sits at the
                        // bottom, so pressing back from the permission screen returns to it.
                        val taskStackBuilder = TaskStackBuilder.create(context)
                        taskStackBuilder.addNextIntent(
                            HomePageActivity.launcher.createIntent(context)
                        )
                        taskStackBuilder.addNextIntent(
                            MainActivity.createPermissionIntent(context)
                        )
                        // Because the request code and the base intents are the same on each push,
                        // FLAG_UPDATE_CURRENT (after adjustFlags) updates the existing pending
                        // intent instead of creating a new one.
                        val pendingIntent =
                            taskStackBuilder.getPendingIntent(
                                defaultFlag,
                                PushNotificationFactory.instance.adjustFlags(PendingIntent.FLAG_UPDATE_CURRENT)
                            )
                        // notify is called inside apply so that build() runs on this same builder
                        // after every setter.
                        NotificationCompat.Builder(context, data.getCategory()).apply {
                            setSmallIcon(R.drawable.status_push)
                            setContentTitle(data.localizeTitle(context))
                            setContentText(data.localizeBody(context))
                            setStyle(
                                NotificationCompat.BigTextStyle()
                                    .bigText(data.localizeBody(context))
                            )
                            // The notification id is createTime cut to its low 32 bits, so
                            // 4294967297L gives id 1; two pushes with the same createTime share an
                            // id, and the later one replaces the earlier.
                            setWhen(data.createTime)
                            color = ContextCompat.getColor(context, R.color.gray6)
                            setLargeIcon(PushNotificationFactory.instance.largeIcon(context))
                            setAutoCancel(true)
                            setContentIntent(pendingIntent)
                            // Only devices below Android 8 use this priority; on newer ones the
                            // channel's importance applies.
                            priority = Notification.PRIORITY_DEFAULT
                            NotificationManagerCompat.from(context)
                                .notify(data.createTime.toInt(), build())
                        }
                        // This branch counts as a general notification, not a camera event, so it
                        // uses the "others" broadcast and the unread-notification flag.
                        val intentOther = Intent("received_push_others")
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentOther)
                        LollipopApplication.get(context).networkStore.setHasUnreadNotification(true)
                    }

                    "0012_noise" -> showNotification(context, data)
                    "0022_humidity" -> showNotification(context, data)
                    "0021_air_quality" -> showNotification(context, data)
                    "0020_temperature" -> showNotification(context, data)
                    "0030_camera_settings" -> {
                        // Three-level stack ending at this camera's settings; if cid is null, the
                        // !! throws before any notification is posted.
                        val taskStackBuilder = TaskStackBuilder.create(context)
                            .addNextIntent(HomePageActivity.launcher.createIntent(context))
                            .addNextIntent(MainActivity.createIntent(context))
                            .addNextIntent(CameraSettingActivity.createIntent(context, data.cid!!))
                        val pendingIntent =
                            taskStackBuilder.getPendingIntent(
                                defaultFlag,
                                PushNotificationFactory.instance.adjustFlags(PendingIntent.FLAG_UPDATE_CURRENT)
                            )
                        NotificationCompat.Builder(context, data.getCategory()).apply {
                            setSmallIcon(R.drawable.status_push)
                            setContentTitle(data.localizeTitle(context))
                            setContentText(data.localizeBody(context))
                            setStyle(
                                NotificationCompat.BigTextStyle()
                                    .bigText(data.localizeBody(context))
                            )
                            setWhen(data.createTime)
                            color = ContextCompat.getColor(context, R.color.gray6)
                            setLargeIcon(PushNotificationFactory.instance.largeIcon(context))
                            setAutoCancel(true)
                            setContentIntent(pendingIntent)
                            priority = Notification.PRIORITY_DEFAULT
                            NotificationManagerCompat.from(context)
                                .notify(data.createTime.toInt(), build())
                        }
                        val intentOther = Intent("received_push_others")
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentOther)
                        LollipopApplication.get(context).networkStore.setHasUnreadNotification(true)
                    }
                    "0010_crying" -> showNotification(context, data)
                    "0093_share_limit" -> {
                        // Same pattern as camera settings, but the top activity is the share-user
                        // list; a null cid throws here as well.
                        val taskStackBuilder = TaskStackBuilder.create(context)
                            .addNextIntent(HomePageActivity.launcher.createIntent(context))
                            .addNextIntent(MainActivity.createIntent(context))
                            .addNextIntent(ShareUserListActivity.createIntent(context, data.cid!!))
                        val pendingIntent =
                            taskStackBuilder.getPendingIntent(
                                defaultFlag,
                                PushNotificationFactory.instance.adjustFlags(PendingIntent.FLAG_UPDATE_CURRENT)
                            )
                        NotificationCompat.Builder(context, data.getCategory()).apply {
                            setSmallIcon(R.drawable.status_push)
                            setContentTitle(data.localizeTitle(context))
                            setContentText(data.localizeBody(context))
                            setStyle(
                                NotificationCompat.BigTextStyle()
                                    .bigText(data.localizeBody(context))
                            )
                            setWhen(data.createTime)
                            color = ContextCompat.getColor(context, R.color.gray6)
                            setLargeIcon(PushNotificationFactory.instance.largeIcon(context))
                            setAutoCancel(true)
                            setContentIntent(pendingIntent)
                            priority = Notification.PRIORITY_DEFAULT
                            NotificationManagerCompat.from(context)
                                .notify(data.createTime.toInt(), build())
                        }
                        val intentOther = Intent("received_push_others")
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentOther)
                        LollipopApplication.get(context).networkStore.setHasUnreadNotification(true)
                    }

                    "0011_crossing" -> showNotification(context, data)
                    "0041_promotions", "0040_new_features" -> {
                        val taskStackBuilder = TaskStackBuilder.create(context)
                        taskStackBuilder.addNextIntent(
                            HomePageActivity.launcher.createIntent(context)
                        )
                        taskStackBuilder.addNextIntent(
                            MainActivity.createPermissionIntent(context)
                        )
                        val pendingIntent =
                            taskStackBuilder.getPendingIntent(
                                defaultFlag,
                                PushNotificationFactory.instance.adjustFlags(PendingIntent.FLAG_UPDATE_CURRENT)
                            )
                        NotificationCompat.Builder(context, data.getCategory()).apply {
                            setSmallIcon(R.drawable.status_push)
                            setContentTitle(data.localizeTitle(context))
                            setContentText(data.localizeBody(context))
                            setStyle(
                                NotificationCompat.BigTextStyle()
                                    .bigText(data.localizeBody(context))
                            )
                            setWhen(data.createTime)
                            color = ContextCompat.getColor(context, R.color.gray6)
                            setLargeIcon(PushNotificationFactory.instance.largeIcon(context))
                            setAutoCancel(true)
                            setContentIntent(pendingIntent)
                            priority = Notification.PRIORITY_DEFAULT
                            NotificationManagerCompat.from(context)
                                .notify(data.createTime.toInt(), build())
                        }
                        val intentOther = Intent("received_push_others")
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentOther)
                        LollipopApplication.get(context).networkStore.setHasUnreadNotification(true)
                    }
                    else -> {
                        NotificationCompat.Builder(context, data.getCategory()).apply {
                            setSmallIcon(R.drawable.status_push)
                            setContentTitle(data.localizeTitle(context))
                            setContentText(data.localizeBody(context))
                            setStyle(
                                NotificationCompat.BigTextStyle()
                                    .bigText(data.localizeBody(context))
                            )
                            setWhen(data.createTime)
                            color = ContextCompat.getColor(context, R.color.gray6)
                            setLargeIcon(PushNotificationFactory.instance.largeIcon(context))
                            setAutoCancel(true)
                            setContentIntent(PushNotificationFactory.instance.contentIntent(context))
                            priority = Notification.PRIORITY_DEFAULT
                            NotificationManagerCompat.from(context)
                                .notify(data.createTime.toInt(), build())
                        }
                        val intentOther = Intent("received_push_others")
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentOther)
                        LollipopApplication.get(context).networkStore.setHasUnreadNotification(true)
                    }
                }
            }
            "com.parse.push.intent.OPEN" -> {
            }
            "com.parse.push.intent.DELETE" -> {
            }
        }
    }

    /**
     * Shared by the crying, crossing, noise, temperature, humidity, air-quality and breath-normal
     * categories. The "play_with_alarm_sound" preference chooses between sound playback and
     * PushNotificationFactory.showSilently. After that, the event broadcast is sent and the
     * unread-event flag is set either way.
     */
    fun showNotification(context: Context, pushData: PushData) {
        // getBooleanPref is given no explicit default, unlike the calls to getBooleanPrefOrDefault
        // above.
        if (context.getBooleanPref("play_with_alarm_sound")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                BreathMusicScheduler(context, pushData).schedule()
            } else {
                PushSoundService.start(context, pushData)
            }
        } else {
            PushNotificationFactory.showSilently(context, pushData)
        }
        // The "camera_id" extra may be null here, because pushData.cid is not checked before it is
        // used.
        val intent = Intent("received_push_event")
        intent.putExtra("camera_id", pushData.cid)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        LollipopApplication.get(context).networkStore.setHasUnreadEvent(true)
    }
}
