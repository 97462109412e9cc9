/*
 * Shares the image of the first visible media item through the system chooser. It returns early if
 * progress is already showing, then shows progress. It reuses the PNG cached in
 * cacheDir/shared_images, or downloads it on the IO dispatcher. The file is exposed through a
 * FileProvider content URI, and the receiving app is granted read access. Errors show a snackbar,
 * and progress is hidden in both cases.
 */
package app.obvetia

import android.content.ClipData
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.teltavio.lollipop.R
import com.teltavio.lollipop.databinding.DialogObveTiaDetailBinding
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

fun ObveTiaDetailDialogFragment.shareImage(
    binding: DialogObveTiaDetailBinding
) = viewLifecycleOwner.lifecycleScope.launch {
    if (isProgressing(binding)) return@launch

    showProgress(binding)

    try {
        val curPosition =
(storyMediaDetailListLayoutManager.findFirstVisibleItemPosition())
        // If no item is visible, nothing is shared, but progress is still hidden below.
        if (curPosition >= 0) {
            val item = mediaAdapter.currentList.get(curPosition)

            var file: File? = File(requireContext().cacheDir, "/shared_images/" + item.originalImageName)
            // Rejects names that would resolve outside shared_images.
            if (!file!!.isInside(File(requireContext().cacheDir, "shared_images"))) {
                throw IllegalArgumentException("Invalid image name")
            }
            if (file.exists()) {
                // already cached
            } else {
                // save media full size into cache
                file = withContext(Dispatchers.IO) {
                    // A null result, meaning the item has no original URL, skips the share.
                    saveMediaImageIntoCache(item)
                }
            }

            file?.let {
                val shareIntent = Intent(Intent.ACTION_SEND)
                // The authority must match a FileProvider declared for the app, and the file must
                // lie in a path it exposes; otherwise getUriForFile throws, which ends in the
                // snackbar.
                val uri = FileProvider.getUriForFile(requireContext(), "com.teltavio.lollipop.fileprovider", it)
                shareIntent.type = "image/*"
                // Putting the URI in clipData as well as EXTRA_STREAM lets the read-permission
                // flag cover it for the chosen app.
                shareIntent.clipData = ClipData(ClipData.newRawUri("", uri))
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

                startActivity(Intent.createChooser(shareIntent, "Share to"))
            }
        }
    } catch (ex: Throwable) {
        Snackbar.make(binding.root, R.string.unexpected_bug_message, Snackbar.LENGTH_LONG).show()
    }

    hideProgress(binding)
}

/**
 * This is a file-private copy of the same canonical-path containment helper.
 */
private fun File.isInside(dir: File): Boolean =
    canonicalPath.startsWith(dir.canonicalPath + File.separator)
