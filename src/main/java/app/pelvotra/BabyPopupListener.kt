/*
 * Handles choices made in the fragment's baby picker popup. Picking a different baby either points
 * the session at that baby's album and reloads the timeline, or, when no album belongs to that
 * baby, starts AiMagicActivity for it. Adding a baby navigates to the select-country destination.
 * Both callbacks end by dismissing the popup.
 */
package app.pelvotra

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.R
import com.teltavio.lollipop.babyalbum.AiMagicActivity
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.ui.fragment.albumpage.timeline.PelvoTraFragment
import com.teltavio.lollipop.databinding.FragmentAlbumTimelineBinding
import app.ui.babies.BabyPickerPopup

class BabyPopupListener(
    private val fragment: PelvoTraFragment,
    private val binding: FragmentAlbumTimelineBinding
) : BabyPickerPopup.BabyPickerListener {

    override fun onBabySelected(baby: Baby) {
        // Choosing the baby that is already current skips every switching step and only closes the
        // popup.
        if (baby.objectId != fragment.viewModel.currentBaby.objectId) {
            fragment.babyNamePopupWindow.setSelectedBaby(baby)
            // Only the first album whose babyObjectId matches is used.
            val album = fragment.viewModel.albumRepository.getAlbums().firstOrNull {
                it.babyObjectId == baby.objectId
            }
            if (album == null) {
                fragment.startActivity(
                    AiMagicActivity.createIntent(
                        fragment.requireContext(),
                        baby.objectId,
                        baby.babyName
                    )
                )
            } else {
                // The upload listener is detached before the album id changes and attached again
                // after it, so it is not attached while the session switches albums.
                fragment.viewModel.storyRepository.detachListener(fragment.storyUploadTaskManagerListener)
                fragment.viewModel.session.setAlbumId(album.objectId)
                fragment.viewModel.storyRepository.attachListener(fragment.storyUploadTaskManagerListener)
                // The timeline is rebuilt only after the session holds the new album id.
                fragment.refreshAll(binding, true)
            }
        }
        fragment.babyNamePopupWindow.dismiss()
    }

    override fun onAddBaby() {
        fragment.findNavController().navigate(
            R.id.fragmentSelectCountry,
            Bundle().apply {
                putString(
                    "arg_baby_id",
                    ""
                )
                putBoolean(
                    "arg_is_remove_ui_shown",
                    false
                )
            }
        )
        fragment.babyNamePopupWindow.dismiss()
    }
}
