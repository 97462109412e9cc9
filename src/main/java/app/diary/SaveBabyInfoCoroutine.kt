package app.diary

import android.text.TextUtils
import android.view.View
import app.upload.uploadFile
import app.util.ImageFileHelper
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment
import java.io.File
import kotlin.coroutines.suspendCoroutine

internal suspend fun EditBabyInfoFragment.saveBabyInfo() {
        // Without a binding the view is gone, so nothing is saved and no progress overlay is
        // shown.
        val thatBinding = binding ?: return
        thatBinding.flProgressing.visibility = View.VISIBLE
        viewModel.updateBaby(
            name = thatBinding.nameInput.text,
            birthday = birthdayPicker.serverDate,
            gender = gender.serverValue,
            picture = if (TextUtils.isEmpty(picturePath)) {
                null
            } else {
                // waits for the upload callback to hand back the uploaded picture
                suspendCoroutine { continuation ->
                    val rawPath = picturePath
                    val name = ImageFileHelper.buildFileName("IMG", "", System.currentTimeMillis())
                    val imageFile = File(rawPath)
                    uploadFile(
                        requireActivity().applicationContext,
                        imageFile,
                        name,
                        callback = FileUploadCallback(continuation, imageFile)
                    )
                }
            }
        )
        // Read binding again because the view may have been destroyed while the upload and update
        // were suspended.
        binding?.flProgressing?.visibility = View.GONE

        com.bumptech.glide.g_2.z(this).n()
}
