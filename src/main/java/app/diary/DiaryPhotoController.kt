package app.diary

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.text.Html
import app.util.ImageFileHelper
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DiaryPhotoController(
    private val fragment: DiaryFragment
) {
    private var pendingImageUri: Uri? = null

    /**
     * registerForActivityResult must run before the fragment is started, so build this controller
     * during fragment creation.
     */
    private val storagePermissionLauncher =
        fragment.registerForActivityResult(
            b.d_2()
        ) { isGranted ->
            if (isGranted) {
                // takePhoto runs again after the grant and checks the permission once more.
                takePhoto()
            }
        }

    private val takePhotoLauncher =
        fragment.registerForActivityResult(
            b.f_2(0)
        ) { success ->
            if (success && pendingImageUri != null) {
            }
        }

    private val galleryLauncher =
        fragment.registerForActivityResult(
            b.b_2()
        ) { uri ->
            if (uri != null) {
            }
        }

    private val cameraPermissionLauncher =
        fragment.registerForActivityResult(
            b.f_2(1)
        ) { granted ->
            if (granted && pendingImageUri != null) {
                // A camera grant resumes the capture with the URI that was already prepared.
                takePhotoLauncher.launch(pendingImageUri)
            }
        }

    fun takePhoto() {
        // Storage permission is requested only below Android 10. From Q onward no request is made.
        val needsStoragePermission =
            android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q &&
                y.b_2.checkSelfPermission(
                    fragment.requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED

        if (needsStoragePermission) {
            storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            // One timestamp is shared by the file name and the created URI so that both agree.
            val now = System.currentTimeMillis()
            val fileName = ImageFileHelper.buildFileName(
                prefix = "IMG",
                infix = "",
                timestamp = now
            )

            val createdUri = ImageFileHelper.createImageUri(
                context = fragment.requireContext(),
                fileName = fileName,
                timestamp = now
            )

            takePhotoLauncher.launch(createdUri)
            pendingImageUri = createdUri
        }
    }

    fun showImageSourceDialog() {
        val context = fragment.requireContext()
        // HTML bold tags are used to make the dialog title bold.
        val titleText = Html.fromHtml("<b>" + context.getString(2132017911) + "</b>")

        // ImageSourceOptionListener receives this same array, so the option order here decides
        // what each index means.
        val options = arrayOf(
            context.getString(2132017398),
            context.getString(2132017389)
        )

        androidx.appcompat.app.c_2.a_2(context, 2132082688)
            .setTitle(titleText)
            .b(
                options,
                ImageSourceOptionListener(options, context, this)
            )
            .create()
            .show()
    }
}
