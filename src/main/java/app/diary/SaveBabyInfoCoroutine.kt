/*
 * Saves the edited baby profile. It shows the progress overlay, uploads the picked picture if a
 * path is set, and passes the name, server-format birthday, gender and upload result to the view
 * model. It then hides the overlay and navigates back. The upload is callback based, so
 * suspendCoroutine holds saveBabyInfo until FileUploadCallback resumes it.
 */
package app.diary

import android.text.TextUtils
import android.view.View
import app.api.FileUploader
import app.media.MediaUtils
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment
import java.io.File
import kotlin.coroutines.suspendCoroutine
import androidx.navigation.fragment.NavHostFragment

/** Starts saveBabyInfo for the save button, in the view's scope with the fragment's error handler. */
fun EditBabyInfoFragment.launchSaveBabyInfo() = viewLifecycleOwner.lifecycleScope.launch(errorHandler) { saveBabyInfo() }

internal suspend fun EditBabyInfoFragment.saveBabyInfo() {
        // Without a view binding nothing is saved or shown.
        val thatBinding = binding ?: return
        thatBinding.flProgressing.visibility = View.VISIBLE
        viewModel.updateBaby(
            name = thatBinding.babyName.text,
            bday = birthdayPicker.serverDate,
            gender = gender.serverValue,
            picture = if (TextUtils.isEmpty(picturePath)) {
                null
            } else {
                // waits for the upload callback to hand back the uploaded picture
                suspendCoroutine { continuation ->
                    val rawPath = picturePath
                    val name = MediaUtils.buildFileName("IMG", "", System.currentTimeMillis())
                    val imageFile = File(rawPath)
                    FileUploader.uploadFile(
                        requireActivity().applicationContext,
                        imageFile,
                        name,
                        FileUploadCallback(continuation, imageFile)
                    )
                }
            }
        )
        // The binding is read again because the view may be gone after the suspension.
        binding?.flProgressing?.visibility = View.GONE

        NavHostFragment.findNavController(this).navigateUp()
}
