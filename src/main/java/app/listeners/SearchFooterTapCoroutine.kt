/*
 * Runs as a suspend step on the search fragment. It reads storyImages from babyPhotosViewModel and
 * hands the selected subset to the navigation action as a parcelable list.
 */
package app.listeners

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.R
import com.teltavio.lollipop.babyalbum.SearchBabyPhotosFragment
import com.teltavio.lollipop.databinding.SearchBabyPhotosBinding
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Shows the overlay, updates head indices for the found images still selected, logs the result
 * tap, then navigates with the baby id and those images.
 */
suspend fun SearchBabyPhotosFragment.searchFooterTap(binding: SearchBabyPhotosBinding) {
        binding.flProgressing.visibility = View.VISIBLE
        // The images are copied into an ArrayList because putParcelableArrayList takes that type.
        // Only images still flagged isSelected are kept, so images the user deselected are left
        // out.
        val images = ArrayList(babyPhotosViewModel.storyImages.filter { it.isSelected })
        // This runs before the bundle is built, so the same image objects are passed on after it.
        selectionViewModel.updateImageHeadIndices(images)
        val firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        val bundle = Bundle().apply {
            putString("source", "Android")
        }
        firebaseAnalytics.logEvent("ai_album_baby_photo_result_tap_cta", bundle)
        findNavController().navigate(
            R.id.action_searchBabyPhotos_to_createChildhoodMemory,
            Bundle().apply {
                putString("arg_baby_id", babyPhotosViewModel.babyId)
                putParcelableArrayList(
                    "arg_media_store_images",
                    images
                )
            }
        )
        // The overlay is hidden only once navigate returns, so it covers the whole step.
        binding.flProgressing.visibility = View.GONE
    }
