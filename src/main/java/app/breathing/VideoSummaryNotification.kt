/*
 * Builds and posts a notification for a push summary, with an optional image from the push's first
 * file. Tapping it opens a back stack of HomePageActivity and MainActivity. When the push has a
 * cid, CameraActivity for that camera is added on top. show suspends until the image load
 * succeeds, fails or is skipped, and only then builds the notification.
 */
package app.breathing

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.FakePushReceiver
import com.teltavio.lollipop.cameraview.CameraActivity
import com.teltavio.lollipop.push.PushData
import com.teltavio.lollipop.ui.activity.HomePageActivity
import com.bumptech.glide.Glide
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object VideoSummaryNotification {
    suspend fun show(context: Context, pushData: PushData, target: FakePushReceiver) {
        val intent = TaskStackBuilder.create(context)
        intent.addNextIntent(HomePageActivity.launcher.createIntent(context))
        intent.addNextIntent(MainActivity.createIntent(context))
        pushData.cid?.let {
            intent.addNextIntent(CameraActivity.createIntent(context, it, null, null))
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its
        // extras. FLAG_IMMUTABLE is added from Android 12, where apps must state mutability.
        val resultPendingIntent = intent.getPendingIntent(
            0,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        )

        val file = pushData.files.firstOrNull()
        val bitmap: Bitmap? = if (file != null) {
            val imageUrl = file.url
            suspendCoroutine {
                // A null or empty url resumes with null at once, and no Glide request is made.
                if (imageUrl.isNullOrEmpty()) {
                    it.resume(null)
                    return@suspendCoroutine
                }
                val glideRequest = Glide.with(context).asBitmap().load(imageUrl)
                glideRequest.into(BitmapLoadTarget(it))
            }
        } else {
            null
        }

        // The push's category serves as the notification channel id.
        NotificationCompat.Builder(context, pushData.getCategory()).run {
            setSmallIcon(R.drawable.ic_push_summary)
            setContentTitle(pushData.localizeTitle(context))
            setContentText(pushData.localizeBody(context))
            setContentIntent(resultPendingIntent)
            setLargeIcon(bitmap)
            // The null cast picks the Bitmap overload of bigLargeIcon, so the large icon is hidden
            // when the notification is expanded.
            val bigPictureStyle = NotificationCompat.BigPictureStyle()
            val notification = bigPictureStyle
                .bigPicture(bitmap)
                .bigLargeIcon(null as Bitmap?)
            setStyle(notification)
            setAutoCancel(true)
            setColor(ContextCompat.getColor(context, R.color.oc_6_blue))
            setPriority(NotificationCompat.PRIORITY_DEFAULT)

            // Pushes whose createTime converts to the same Int share an id, so the later one
            // replaces the earlier notification.
            val id = pushData.createTime.toInt()
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.notify(id, build())
        }
    }
}
