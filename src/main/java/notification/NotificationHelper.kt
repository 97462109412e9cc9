package notification

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.push.PushData
import com.teltavio.lollipop.ui.activity.HomePageActivity

/**
 * Posts pushes as ordinary notifications, in the channel named by the push's category, and builds
 * the intents those notifications open: Home, then the push's camera events when it names one.
 */
class NotificationHelper private constructor() {

    companion object {
        @JvmStatic
        val instance = NotificationHelper()

        @JvmStatic
        fun showNotification(context: Context, pushData: PushData) = instance.notifyPush(context, pushData)
    }

    private fun flags() = PendingIntent.FLAG_UPDATE_CURRENT or
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0

    /** Opens Home. */
    fun getDefaultIntent(context: Context): PendingIntent =
        TaskStackBuilder.create(context)
            .addNextIntent(HomePageActivity.launcher.createIntent(context))
            .getPendingIntent(0, flags())!!

    /** Opens the events of the push's camera above Home; a push without a camera opens Home. */
    fun getContentIntent(context: Context, pushData: PushData): PendingIntent {
        val cameraId = pushData.cid ?: return getDefaultIntent(context)
        // The push's hashCode keeps each push's extras apart under FLAG_UPDATE_CURRENT.
        return TaskStackBuilder.create(context)
            .addNextIntent(HomePageActivity.launcher.createIntent(context))
            .addNextIntent(MainActivity.getEventIntent(context, 0, cameraId, pushData.eventTime ?: pushData.createTime))
            .getPendingIntent(pushData.hashCode(), flags())!!
    }

    /** The app's name, shown beside the notification's time. */
    fun getSubText(context: Context): CharSequence = context.applicationInfo.loadLabel(context.packageManager)

    /** The large icon of push notifications: the app icon. */
    fun getNotificationAttribute(context: Context): Bitmap? =
        BitmapFactory.decodeResource(context.resources, context.applicationInfo.icon)

    /** Shows the push without sound of its own; the id is its creation time. */
    fun notifyPush(context: Context, pushData: PushData) {
        val body = pushData.localizeBody(context)
        val notification = NotificationCompat.Builder(context, pushData.getCategory())
            .setSmallIcon(R.drawable.status_push)
            .setContentTitle(pushData.localizeTitle(context))
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setWhen(pushData.eventTime ?: pushData.createTime)
            .setColor(ContextCompat.getColor(context, R.color.gray6))
            .setLargeIcon(getNotificationAttribute(context))
            .setAutoCancel(true)
            .setContentIntent(getContentIntent(context, pushData))
            .build()
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            @Suppress("MissingPermission")
            NotificationManagerCompat.from(context).notify(pushData.createTime.toInt(), notification)
        }
    }

    /** The older audio-monitor service's notification while it runs, titled with the app's name; opens Home. */
    fun buildServiceNotification(context: Context): NotificationCompat.Builder =
        NotificationCompat.Builder(context, "0092_streaming")
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setContentTitle(context.getString(R.string.common_app_name))
            .setContentText(context.getString(R.string.camera_setting_audio_mode))
            .setContentIntent(getDefaultIntent(context))

    /** The older audio mode's notification while a camera is monitored, titled with its name; opens Home. */
    fun buildMonitoringNotification(context: Context, cameraName: String?): NotificationCompat.Builder =
        NotificationCompat.Builder(context, "0092_streaming")
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setContentTitle(cameraName)
            .setContentText(context.getString(R.string.camera_setting_audio_mode))
            .setContentIntent(getDefaultIntent(context))

    /** The older audio mode's notification while a camera's alarm sounds, titled with its name; opens Home. */
    fun buildAlarmNotification(context: Context, cameraName: String?): NotificationCompat.Builder =
        NotificationCompat.Builder(context, "0091_alarm_sound")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(cameraName)
            .setContentText(context.getString(R.string.audio_monitor_alert))
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(getDefaultIntent(context))
}
