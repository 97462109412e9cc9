/*
 * Handles the upload tap on the add photos screen. It shows the overlay, updates head indices for
 * the selected images, navigates to baby information with the baby id and those images, and then
 * hides the overlay.
 */
package app.listeners

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.babyalbum.AddPhotosFragment
import com.teltavio.lollipop.R
import com.teltavio.lollipop.databinding.FragmentAddPhotosBinding

suspend fun AddPhotosFragment.uploadButton(binding: FragmentAddPhotosBinding) {
        binding.flProgressing.visibility = View.VISIBLE
        imageViewModel.updateImageHeadIndices(selectionViewModel.selectedImages)
        findNavController().navigate(
            R.id.action_addPhotos_to_babyInformation,
            Bundle().apply {
                putString("arg_baby_id", selectionViewModel.babyId)
                val list = selectionViewModel.selectedImages
                // The images are copied into an ArrayList, which is the type
                // putParcelableArrayList takes.
                putParcelableArrayList(
                    "arg_media_store_images",
                    ArrayList(list)
                )
            }
        )
        binding.flProgressing.visibility = View.GONE
    }
