package com.teltavio.lollipop

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/**
 * The app's notification channel set-up that LollipopApplication calls. The ids that earlier
 * versions gave their groups (OLD_GROUP_IDS) and channels (OLD_CHANNEL_IDS) are not in this
 * tree: these are the category names without their number; deleting an id that was never
 * created does nothing.
 */
object NotificationChannels {
    /** An alert channel of a notice group: heads-up importance. */
    @JvmStatic
    fun alertChannel(context: Context, id: String, name: String, group: String): NotificationChannel =
        NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH).apply { this.group = group }

    @JvmField
    val OLD_GROUP_IDS = arrayOf("camera", "sensor")

    @JvmField
    val OLD_CHANNEL_IDS = arrayOf(
        "crying", "crossing", "noise", "temperature", "air_quality", "humidity", "camera_settings",
        "permission", "new_features", "promotions", "video_summary", "general", "no_breath",
        "breath_normal", "alarm_sound", "streaming", "share_limit", "breathing"
    )
}
