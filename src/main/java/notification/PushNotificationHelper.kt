package notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.teltavio.lollipop.push.PushData
import com.teltavio.lollipop.usersettings.NotificationSettingActivity

/**
 * The intents of push notifications, as NotificationHelper builds them, for the alarm workers and
 * receivers.
 */
object PushNotificationHelper {

    /** flags plus FLAG_IMMUTABLE from Android S on. */
    @JvmStatic
    fun buildPendingIntent(flags: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags or PendingIntent.FLAG_IMMUTABLE else flags

    /** Opens the push's camera events above Home. */
    @JvmStatic
    fun getPushIntent(context: Context, pushData: PushData): PendingIntent =
        NotificationHelper.instance.getContentIntent(context, pushData)

    /** Opens Home. */
    @JvmStatic
    fun getHomeIntent(context: Context): PendingIntent = NotificationHelper.instance.getDefaultIntent(context)

    @JvmStatic
    fun defaultPendingIntent(context: Context): PendingIntent = getHomeIntent(context)

    /** Opens the notification settings, where the alarm sound and its duration are chosen. */
    @JvmStatic
    fun getSettingsIntent(context: Context): PendingIntent =
        PendingIntent.getActivity(
            context, 0, Intent(context, NotificationSettingActivity::class.java),
            buildPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT)
        )

    @JvmStatic
    fun showNotification(context: Context, pushData: PushData) = NotificationHelper.showNotification(context, pushData)
}
