/*
 * Builds and posts a notification for a video summary push. It assembles a back stack of home,
 * main and, when the push has a cid, camera screens, then suspends while Glide loads the first
 * file's image, and shows that image as both large icon and big picture.
 */
package push

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.cameraview.CameraActivity
import com.teltavio.lollipop.push.PushData
import com.teltavio.lollipop.ui.activity.HomePageActivity
import com.bumptech.glide.Glide
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import com.teltavio.lollipop.R

suspend fun VideoSummaryNotificationCoroutine(context: Context, pushData: PushData) {
    val builder = TaskStackBuilder.create(context)
    builder.addNextIntent(HomePageActivity.launcher.createIntent(context))
    builder.addNextIntent(MainActivity.createIntent(context))

    pushData.cid?.let { cid ->
        builder.addNextIntent(CameraActivity.createIntent(context, cid, null, null))
    }

    // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing pending intent is kept but
    // gets the new extras; S and later require a mutability flag, so FLAG_IMMUTABLE is added
    // there.
    val intent = builder.getPendingIntent(
        0, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    )

    // With no files or an empty URL, bitmap is null and the notification carries no image.
    val file = pushData.files.firstOrNull()
    val bitmap = file?.let { loadBitmap(context, it.url) }

    val notification = NotificationCompat.Builder(context, pushData.getCategory()).apply {
        setSmallIcon(R.drawable.ic_notification)
        setContentTitle(pushData.localizeTitle(context))
        setContentText(pushData.localizeBody(context))
        setContentIntent(intent)
        setLargeIcon(bitmap)
        setStyle(NotificationCompat.BigPictureStyle().also {
            it.bigPicture(bitmap)
            // Hides the large icon while expanded so the image isn't shown twice.
            it.bigLargeIcon(null as Bitmap?)
        })
        setAutoCancel(true)
        setColor(ContextCompat.getColor(context, R.color.video_summary_notification_coroutine))
        setPriority(NotificationCompat.PRIORITY_DEFAULT)
    }
    // createTime narrowed to Int is the notification id, so a push with the same createTime
    // replaces the earlier notification.
    NotificationManagerCompat.from(context).notify(pushData.createTime.toInt(), notification.build())
}

// Loads the image at the given URL as a bitmap; an empty URL resumes with null.
private suspend fun loadBitmap(context: Context, url: String?): Bitmap? = suspendCoroutine<Bitmap?> { continuation ->
    if (url.isNullOrEmpty()) {
        continuation.resume(null)
        return@suspendCoroutine
    }
    Glide.with(context).asBitmap().load(url).into(BitmapContinuationTarget(continuation))
}
