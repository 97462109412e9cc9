/*
 * Reacts to each new baby list on the main fragment. It swaps the empty-state text for the
 * refreshable content and makes the name a drop-down only when more than one baby exists. It then
 * settles the current baby: a camera id from the fragment arguments wins, otherwise the stored id
 * is kept if still listed, else the first baby is taken.
 */
package app.melvavex

import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.databinding.FragmentMelvaVexBinding

class BabyListObserver(
    private val binding: FragmentMelvaVexBinding,
    private val fragment: MelvaVexFragment,
    private val viewModel: MelvaVexViewModel
) : (List<Baby>) -> Unit {

    override fun invoke(list: List<Baby>) {
        binding.tvEmptyBabyDescription.visibility =
            if (list.isEmpty()) View.VISIBLE else View.GONE
        binding.swipeRefresh.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        // With zero or one baby the arrow is removed and the name stops taking clicks.
        if (list.size > 1) {
            binding.babyName.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ResourcesCompat.getDrawable(
                    binding.babyName.resources,
                    R.drawable.ic_arrow_down,
                    null
                ),
                null
            )
            binding.babyName.isClickable = true
        } else {
            binding.babyName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            binding.babyName.isClickable = false
        }

        val babyByCameraId = list
            .firstOrNull { baby ->
                baby.cameraId == fragment.arguments?.getString("camera_id")
            }

        if (babyByCameraId != null) {
            babyByCameraId.objectId?.let { fragment.viewModel.setCurrentBabyUid(it) }
        }
        // Removed whether or not it matched, so the camera id is applied only against the first
        // list delivered.
        fragment.arguments?.remove("camera_id")

        // The check reads viewModel.babies rather than the list argument. selectedBabyId is
        // written only when it differs, avoiding a repeated LiveData emission.
        if (viewModel.babies.value?.find { it.objectId == viewModel.getCurrentBabyUid() } != null) {
            if (viewModel.selectedBabyId.value != viewModel.getCurrentBabyUid()) {
                viewModel.selectedBabyId.value = viewModel.getCurrentBabyUid()
            }
        } else {
            viewModel.babies.value?.firstOrNull()?.let {
                viewModel.setCurrentBabyUid(it.objectId)
            }
        }
    }
}
