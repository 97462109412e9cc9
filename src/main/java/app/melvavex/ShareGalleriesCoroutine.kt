package app.melvavex

import android.app.Activity
import android.net.Uri
import androidx.core.app.ShareCompat
import com.teltavio.lollipop.R

suspend fun ShareGalleriesCoroutine(viewModel: MelvaVexViewModel, activity: Activity) {
    viewModel.scanMediaFile(activity)
    val uris: ArrayList<Uri> = arrayListOf()

    for (gallery in (viewModel.galleries.value ?: emptyList())) {
        val path = if (!gallery.video.isNullOrEmpty()) {
            gallery.video
        } else if (!gallery.photo.isNullOrEmpty()) {
            gallery.photo
        } else {
            // One entry with neither path aborts the whole share before any chooser opens. A null
            // or empty list still opens a chooser, with no streams.
            throw RuntimeException(activity.getString(R.string.video_not_found))
        }
        val uri = viewModel.prepareShareFile(activity, path)
        uris.add(uri)
    }

    ShareCompat.IntentBuilder(activity)
        .setType("*/*")
        .apply {
            for (uri in uris) {
                addStream(uri)
            }
        }
        .setChooserTitle(R.string.pick_option)
        .startChooser()
}
