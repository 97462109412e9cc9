package com.bumptech.glide

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/**
 * The app's notification channel set-up, under the shrunk name LollipopApplication calls. The ids
 * that earlier versions gave their groups (B) and channels (C) are not in this tree: these are the
 * category names without their number; deleting an id that was never created does nothing.
 */
object f_2 {
    /** An alert channel of a notice group: heads-up importance. */
    @JvmStatic
    fun e0(context: Context, id: String, name: String, group: String): NotificationChannel =
        NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH).apply { this.group = group }

    @JvmField
    val B = arrayOf("camera", "sensor")

    @JvmField
    val C = arrayOf(
        "crying", "crossing", "noise", "temperature", "air_quality", "humidity", "camera_settings",
        "permission", "new_features", "promotions", "video_summary", "general", "no_breath",
        "breath_normal", "alarm_sound", "streaming", "share_limit", "breathing"
    )
}
