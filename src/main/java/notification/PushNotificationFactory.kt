package notification

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import com.teltavio.lollipop.push.PushData

/**
 * The parts of a push notification that PushReceiver builds on: its PendingIntent flags, large
 * icon and default tap target, and the silent post, all as NotificationHelper makes them.
 */
class PushNotificationFactory private constructor() {

    companion object {
        @JvmStatic
        val instance = PushNotificationFactory()

        /** Posts the push without playing a sound of its own. */
        @JvmStatic
        fun showSilently(context: Context, pushData: PushData) = NotificationHelper.showNotification(context, pushData)
    }

    /** Adds FLAG_IMMUTABLE from Android S on, where a PendingIntent must state its mutability. */
    fun adjustFlags(flags: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags or PendingIntent.FLAG_IMMUTABLE else flags

    fun largeIcon(context: Context): Bitmap? = NotificationHelper.instance.getNotificationAttribute(context)

    fun contentIntent(context: Context): PendingIntent = NotificationHelper.instance.getDefaultIntent(context)
}
