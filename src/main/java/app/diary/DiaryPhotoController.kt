/*
 * Gets a diary photo from the camera or the gallery and uploads it through the fragment's
 * companion view model. The image-source dialog leads to takePhoto or pickFromGallery. takePhoto
 * checks storage permission on old Android, creates an image Uri, keeps it in pendingImageUri and
 * asks for the camera permission, whose result opens the camera. Each successful result ends in
 * uploadImage, which copies the picture to the view model's temp file before uploading, while a
 * refused or cancelled capture deletes the pending entry. All launchers are registered at
 * construction, so the controller must be built before the fragment is created.
 */
package app.diary

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.text.Html
import app.media.MediaUtils
import android.content.DialogInterface
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.diary.subscription.UploadImageCoroutine
import kotlinx.coroutines.withContext
import java.io.IOException
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.teltavio.lollipop.R

class DiaryPhotoController(
    val fragment: DiaryFragment
) {
    /**
     * Uri made by takePhoto for the camera to write into. The permission and camera results read
     * it and delete it when no capture happens.
     */
    var pendingImageUri: Uri? = null

    /**
     * Below Android Q, granting write access restarts takePhoto. A refusal leaves nothing to clean
     * up, since no Uri exists yet.
     */
    private val storagePermissionLauncher =
        fragment.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                takePhoto()
            }
        }

    val takePhotoLauncher =
        fragment.registerForActivityResult(
            ActivityResultContracts.TakePicture()
        ) { success ->
            if (success && pendingImageUri != null) {
                uploadImage(pendingImageUri!!)
            } else {
                // The entry made for the capture is removed when no picture was taken.
                pendingImageUri?.let { fragment.requireContext().contentResolver.delete(it, null, null) }
            }
        }

    private val galleryLauncher =
        fragment.registerForActivityResult(
            ActivityResultContracts.GetContent()
        ) { uri ->
            if (uri != null) {
                uploadImage(uri)
            }
        }

    val cameraPermissionLauncher =
        fragment.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            if (granted && pendingImageUri != null) {
                takePhotoLauncher.launch(pendingImageUri)
            } else {
                // A refused camera permission also deletes the entry, because the camera never
                // ran.
                pendingImageUri?.let { fragment.requireContext().contentResolver.delete(it, null, null) }
            }
        }

    fun takePhoto() {
        // True only below Android Q without write permission; from Q on this check is skipped.
        val needsStoragePermission =
            android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(
                    fragment.requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED

        if (needsStoragePermission) {
            storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            val now = System.currentTimeMillis()
            val fileName = MediaUtils.buildFileName(
                prefix = "IMG",
                name = "",
                timestamp = now
            )

            val createdUri = MediaUtils.createImageUri(
                context = fragment.requireContext(),
                fileName = fileName,
                dateTaken = now
            ) ?: return@launch

            // The app declares the camera permission, so the camera opens only once it is granted.
            pendingImageUri = createdUri
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    fun showImageSourceDialog() {
        val context = fragment.requireContext()
        val titleText = Html.fromHtml("<b>" + context.getString(R.string.choose_photo_dialog_title) + "</b>")

        val options = arrayOf(
            context.getString(R.string.dialog_click_listener_text),
            context.getString(R.string.choose_photo_dialog_text)
        )

        AlertDialog.Builder(context, R.style.DialogTheme_Alert_SnoozeDialogFragment)
            .setTitle(titleText)
            .setItems(
                options,
                ImageSourceOptionListener(options, context, this)
            )
            .create()
            .show()
    }

    /** Opens the picture list of the device. */
    fun pickFromGallery() = galleryLauncher.launch("image/*")

    /**
     * Copies the picked or taken picture to the view model's upload file and uploads it; the
     * fragment's uploadResult observer then opens the diary creation.
     */
    fun uploadImage(uri: Uri) {
        val viewModel = fragment.companionViewModel
        // Tied to the view's lifecycle, so the copy and upload stop if the view is destroyed.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            val copied = withContext(Dispatchers.IO) {
                try {
                    // use returns the copied byte count, so the result is true only when the
                    // stream opened; a null stream gives false.
                    fragment.requireContext().contentResolver.openInputStream(uri)?.use { input ->
                        viewModel.getTempImageFile().outputStream().use { input.copyTo(it) }
                    } != null
                } catch (e: IOException) {
                    false
                } catch (e: SecurityException) {
                    false
                }
            }
            // A failed copy ends here quietly, with no progress shown and no upload.
            if (!copied) return@launch
            fragment.showProgress()
            UploadImageCoroutine(viewModel)()
        }
    }
}

/** The image-source list: index 0 takes a photo, index 1 picks one from the gallery. */
class ImageSourceOptionListener(
    private val options: Array<String>,
    private val context: android.content.Context,
    private val controller: DiaryPhotoController
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Any index other than 0 opens the gallery.
        if (which == 0) controller.takePhoto() else controller.pickFromGallery()
    }
}
