/*
 * Shares a gallery item through the system chooser. It scans media, then picks the video URL or
 * else the photo URL. It downloads that to a content URI and opens a chooser with the matching
 * MIME type. An item with neither URL fails with the API error message.
 */
package app.melvavex

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import androidx.core.app.ShareCompat
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.MelvaVex

@Suppress("FunctionName")
suspend fun MelvaVexViewModel.shareGallery(activity: Activity, gallery: MelvaVex) {
        var url: String
        var mimeType: String

        scanMediaFile(activity)

        // Decide whether to share video or photo, prioritize video.
        if (!TextUtils.isEmpty(gallery.video)) {
            url = gallery.video!!
            mimeType = "video/*"
        } else if (!TextUtils.isEmpty(gallery.photo)) {
            url = gallery.photo!!
            mimeType = "image/*"
        } else {
            throw RuntimeException(activity.getString(R.string.user_message_api_error))
        }

        downloadFile(activity, url).let { uri: Uri? ->
            return ShareCompat.IntentBuilder(activity).run {
                // downloadFile returns a non-null Uri, so the stream is always attached.
                uri?.let { setStream(it) }
                setType(mimeType)
                setChooserTitle(R.string.share_photo_video)
                startChooser()
            }
        }
    }
