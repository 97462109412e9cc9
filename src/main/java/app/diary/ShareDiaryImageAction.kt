/*
 * Opens a share chooser for the diary image stored in the app's cache directory and exposes the
 * file through a FileProvider content URI.
 */
package app.diary

import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

class ShareDiaryImageAction(private val presenter: DiaryPagerPresenter) : () -> Unit {
    override fun invoke() {
        val ctx = presenter.fragment.requireContext()
        // The leading slash still resolves inside cacheDir, because File appends the child path to
        // the parent.
        val imageFile = File(ctx.cacheDir, "/shared_images/shared_diary.png")
        val shareIntent = Intent(Intent.ACTION_SEND).also {
            val uri = FileProvider.getUriForFile(ctx, "com.teltavio.lollipop.fileprovider", imageFile)
            it.type = "image/*"
            it.putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the chosen app open the URI.
            it.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        presenter.fragment.startActivity(Intent.createChooser(shareIntent, "Share to"))
    }
}
