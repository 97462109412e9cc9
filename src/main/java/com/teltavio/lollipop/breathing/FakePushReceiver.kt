/*
 * Turns a locally broadcast push payload into alerts, but only when a user is signed in. The
 * payload is JSON that is parsed into PushData, then routed by its category string. Breathing and
 * sensor categories go through notifyPush or the no-breath alarm path. Other categories post a
 * notification directly, each with its own tap target. Each branch that shows a notification also
 * tells in-process listeners through LocalBroadcastManager and sets a flag on the application's
 * networkStore.
 */
package com.teltavio.lollipop.breathing

import app.media.AppUtils
import android.app.Notification
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.breathing.VideoSummaryNotification
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.camerasettings.CameraSettingActivity
import com.teltavio.lollipop.push.PushData
import com.teltavio.lollipop.push.PushSoundService
import com.teltavio.lollipop.ui.activity.HomePageActivity
import kotlinx.coroutines.launch
import app.manager.ParsePrimaryUserManager
import notification.PushNotificationHelper
import com.squareup.moshi.Moshi
import push.BreathMusicScheduler
import app.util.MiscUtils
import org.koin.java.KoinJavaComponent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.manager.CoroutineManager
import notification.NotificationHelper

class FakePushReceiver : BroadcastReceiver() {

    /**
     * The Moshi adapter is built on first use, so a broadcast that fails the action or user checks
     * never builds it.
     */
    private val pushAdapterLazy = lazy { Moshi.Builder().build().adapter(PushData::class.java) }
    /**
     * The Koin lookup is deferred and resolved by the first .value read in the user check below.
     */
    private val sessionLazy = KoinJavaComponent.inject<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java)

    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts with any other action are ignored; the intent and the context are both
        // dereferenced with !!, so a null throws instead of returning.
        if (intent!!.action == "com.teltavio.lollipop.breathing.fake_push_action") {
            context!!
            // With no signed-in user nothing is parsed, shown or played.
            if (sessionLazy.value.currentUser == null) return
            // A missing extra, or JSON that parses to null, skips every branch without any error.
            intent.getStringExtra("EXTRA_PUSH_DATA")?.let {
                pushAdapterLazy.value.fromJson(it)?.let { pushData ->
                    when (pushData.getCategory()) {
                        "0051_breath_normal" -> {
                            // The preference defaults to true, so a user who never touched the
                            // setting still gets normal-breath alerts.
                            if (AppUtils.getBooleanPrefOrDefault(context, "breathing_notification_breath_normal", true)) {
                                notifyPush(context, pushData)
                            }
                        }
                        "0050_no_breath" -> {
                            // This preference also defaults to true; when it is false, the whole
                            // no-breath branch, including the sound, is skipped.
                            if (!AppUtils.getBooleanPrefOrDefault(context, "breathing_notification_red_warning", true)) return
                            // On API 31 and above the alarm sound goes through
                            // BreathMusicScheduler, and on lower levels through PushSoundService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                BreathMusicScheduler(context, pushData).schedule()
                            } else {
                                PushSoundService.start(context, pushData)
                            }
                            // A null camera id returns here, after the sound has already been
                            // started, so no dialog, local broadcast or flag update follows.
                            val dialogIntent: Intent = NoBreathDetectedActivity.createIntent(context, pushData.cid ?: return)
                            // Starting an activity from a receiver's non-Activity context requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            dialogIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(dialogIntent)

                            // In-process listeners get the camera id under "camera_id", the same
                            // event that notifyPush sends.
                            val notification = Intent("received_push_event").putExtra("camera_id", pushData.cid)
                            LocalBroadcastManager.getInstance(context).sendBroadcast(notification)
                            LollipopApplication[context].networkStore.notifyBreathUpdate = true
                        }
                        "0010_crying" -> notifyPush(context, pushData)
                        "0020_temperature" -> notifyPush(context, pushData)
                        "0011_crossing" -> notifyPush(context, pushData)
                        "0021_air_quality" -> notifyPush(context, pushData)
                        "0022_humidity" -> notifyPush(context, pushData)
                        "0012_noise" -> notifyPush(context, pushData)
                        "0030_camera_settings" -> {
                            // The back stack is HomePage, then Main, then CameraSetting, so Back
                            // from settings goes to Main and then HomePage; a null cid throws at
                            // the !!.
                            val builder = TaskStackBuilder.create(context).apply {
                                addNextIntent(HomePageActivity.launcher.createIntent(context))
                                addNextIntent(MainActivity.createIntent(context))
                                addNextIntent(CameraSettingActivity.launcher.createIntent(context, pushData.cid!!))
                            }
                            // Request code 0 with the update-current flag means a matching pending
                            // intent that already exists has its extras replaced rather than a new
                            // one being made.
                            val pendingIntent = builder.getPendingIntent(0, PushNotificationHelper.buildPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT))

                            // The category string is used as the channel id, so on Android 8 and
                            // above a channel with that id must exist or the notification is not
                            // shown.
                            val b = NotificationCompat.Builder(context, pushData.getCategory()).apply {
                                setSmallIcon(R.drawable.ic_notification_small)
                                setContentTitle(pushData.localizeTitle(context))
                                setContentText(pushData.localizeBody(context))
                                setStyle(NotificationCompat.BigTextStyle().bigText(pushData.localizeBody(context)))
                                setWhen(pushData.createTime)
                                setColor(ContextCompat.getColor(context, R.color.pushNotifyColor))
                                setLargeIcon(NotificationHelper.instance.getNotificationAttribute(context))
                                setAutoCancel(true)
                                setContentIntent(pendingIntent)
                                setPriority(0)
                            }.build()

                            // The notification id is createTime converted to Int, so two pushes
                            // with the same createTime replace each other in the shade.
                            NotificationManagerCompat.from(context).notify(
                                pushData.createTime.toInt(),
                                b
                            )

                            // Unlike the breathing path, this broadcast carries no camera id and
                            // sets notifyOtherPush, not notifyBreathUpdate.
                            val notification = Intent("received_push_others")
                            LocalBroadcastManager.getInstance(context).sendBroadcast(notification)
                            LollipopApplication[context].networkStore.notifyOtherPush = true
                        }
                        "0040_new_features", "0041_promotions", "0031_permission" -> {
                            val builder = TaskStackBuilder.create(context).apply {
                                addNextIntent(HomePageActivity.launcher.createIntent(context))
                                addNextIntent(MainActivity.createPermissionIntent(context))
                            }
                            val pendingIntent = builder.getPendingIntent(0, PushNotificationHelper.buildPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT))

                            val b = NotificationCompat.Builder(context, pushData.getCategory()).apply {
                                setSmallIcon(R.drawable.ic_notification_small)
                                setContentTitle(pushData.localizeTitle(context))
                                setContentText(pushData.localizeBody(context))
                                setStyle(NotificationCompat.BigTextStyle().bigText(pushData.localizeBody(context)))
                                setWhen(pushData.createTime)
                                setColor(ContextCompat.getColor(context, R.color.pushNotifyColor))
                                setLargeIcon(NotificationHelper.instance.getNotificationAttribute(context))
                                setAutoCancel(true)
                                setContentIntent(pendingIntent)
                                setPriority(0)
                            }.build()

                            NotificationManagerCompat.from(context).notify(
                                pushData.createTime.toInt(),
                                b
                            )
                            val notification = Intent("received_push_others")
                            LocalBroadcastManager.getInstance(context).sendBroadcast(notification)
                            LollipopApplication[context].networkStore.notifyOtherPush = true
                        }
                        "0042_video_summary" -> {
                            // The display work runs on the application's coroutine scope, so it
                            // can finish after onReceive has returned; the receiver itself is
                            // passed to show.
                            CoroutineManager.scopeFor(LollipopApplication[context]).launch {
                                VideoSummaryNotification.show(context, pushData, this@FakePushReceiver)
                            }
                        }
                        else -> {
                            val b = NotificationCompat.Builder(context, pushData.getCategory()).apply {
                                setSmallIcon(R.drawable.ic_notification_small)
                                setContentTitle(pushData.localizeTitle(context))
                                setContentText(pushData.localizeBody(context))
                                setStyle(NotificationCompat.BigTextStyle().bigText(pushData.localizeBody(context)))
                                setWhen(pushData.createTime)
                                setColor(ContextCompat.getColor(context, R.color.pushNotifyColor))
                                setLargeIcon(NotificationHelper.instance.getNotificationAttribute(context))
                                setAutoCancel(true)
                                setContentIntent(PushNotificationHelper.defaultPendingIntent(context))
                                setPriority(0)
                            }.build()

                            NotificationManagerCompat.from(context).notify(
                                pushData.createTime.toInt(),
                                b
                            )
                            val notification = Intent("received_push_others")
                            LocalBroadcastManager.getInstance(context).sendBroadcast(notification)
                            LollipopApplication[context].networkStore.notifyOtherPush = true
                        }
                    }
                }
            }
        }
    }

    /**
     * The play_with_alarm_sound preference chooses between two paths: either the alarm sound
     * plays, by the same API-level split as the no-breath case, or a plain notification is shown,
     * never both. The local broadcast and the breath-update flag are set either way. Example: with
     * the preference on and API 30, PushSoundService starts and no notification is posted here.
     */
    fun notifyPush(context: Context, pushData: PushData) {
        if (AppUtils.getBooleanPref(context, "play_with_alarm_sound")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                BreathMusicScheduler(context, pushData).schedule()
            } else {
                PushSoundService.start(context, pushData)
            }
        } else {
            // Show notification
            PushNotificationHelper.showNotification(context, pushData)
        }

        val notification = Intent("received_push_event").putExtra("camera_id", pushData.cid)
        LocalBroadcastManager.getInstance(context).sendBroadcast(notification)

        LollipopApplication[context].networkStore.notifyBreathUpdate = true
    }
}
