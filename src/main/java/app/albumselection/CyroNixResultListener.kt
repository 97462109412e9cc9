/*
 * Handles a fragment result that carries a baby ID by showing a progress overlay and picking a
 * baby: the view model's selected baby comes first, then the ID from the bundle. If an album
 * exists for that baby, its ID is saved and the album page opens. Otherwise the AI activity starts
 * for the bundle's baby ID.
 */
package app.albumselection

import android.os.Bundle
import android.view.View
import com.teltavio.lollipop.babyalbum.AiMagicActivity
import com.teltavio.lollipop.ui.activity.AlbumPageActivity
import com.teltavio.lollipop.ui.fragment.albumselection.CyroNixFragment
import com.teltavio.lollipop.databinding.BabyButtonBinding
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

/**
 * Implements Function2 so it can be passed as a (String, Bundle) callback; requestKey is never
 * read.
 */
class CyroNixResultListener(
    private val fragment: CyroNixFragment,
    private val binding: BabyButtonBinding
): Lambda<Unit>(2), Function2<String, Bundle, Unit> {
    override fun invoke(requestKey: String, bundle: Bundle) {

        binding.flProgressing.visibility = View.VISIBLE

        // Get baby object ID from either key (uses elvis chain)
        val newCreatedBabyId = bundle.getString("bundle_key_created_baby_id")
            ?: bundle.getString("bundle_key_baby_id")

        // Check album exist for this baby
        val albumObjectId = fragment.viewModel.selectedBaby?.objectId
            ?: newCreatedBabyId
            ?: ""
        // An empty ID skips the lookup, so no selected baby and no bundle key gives a null
        // albumData.
        val albumData = if(albumObjectId.isNotEmpty()) {
            // If several albums match the baby, the first one wins.
            fragment.viewModel.albumRepository.getAlbums().find { it.babyObjectId == albumObjectId }
        } else null

        if (albumData != null) {
            // Album exist for baby
            fragment.hideProgress(binding)

            // Save the chosen album ID
            fragment.viewModel.settingsRepository.saveSelectedAlbumId(albumData.objectId)

            AlbumPageActivity.launcher.launch(fragment.requireActivity())
        }
        else {
            fragment.hideProgress(binding)
            // If neither bundle key was set, nothing is launched and only the overlay is hidden.
            newCreatedBabyId?.run {
                // If the ID is not in babyList, an empty name is passed.
                val babyName = fragment.viewModel.babyList.toList().find { it.objectId == newCreatedBabyId }?.babyName ?: ""
                fragment.startActivity(AiMagicActivity.createIntent(fragment.requireContext(), newCreatedBabyId, babyName))
            }
        }
    }
}
