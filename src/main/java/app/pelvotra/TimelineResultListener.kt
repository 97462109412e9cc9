/*
 * Runs when the fragment receives a result. On the view lifecycle's coroutine scope it shows the
 * progress overlay, reloads through fetchAll and, if the bundle carries a created baby id, starts
 * AiMagicActivity for that baby. It then hides the overlay. Launching on viewLifecycleOwner ties
 * the work to the fragment's view.
 */
package app.pelvotra

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.teltavio.lollipop.babyalbum.AiMagicActivity
import com.teltavio.lollipop.ui.fragment.albumpage.timeline.PelvoTraFragment
import com.teltavio.lollipop.databinding.FragmentAlbumTimelineBinding
import kotlinx.coroutines.launch

class TimelineResultListener(
    private val fragment: PelvoTraFragment,
    private val binding: FragmentAlbumTimelineBinding
) : Function2<String, Bundle, Unit> {

    override fun invoke(requestKey: String, bundle: Bundle) {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            binding.flProgressing.visibility = View.VISIBLE
            // Reload before looking up a newly created baby
            fragment.viewModel.fetchAll()
            bundle.getString("bundle_key_created_baby_id")?.let {
                // The name is looked up in the freshly fetched babyList. If no baby matches, an
                // empty name is passed.
                val babyName =
                    fragment.viewModel.babyList.toList().firstOrNull { baby ->
                        baby.objectId == it
                    }?.babyName ?: ""
                fragment.startActivity(
                    AiMagicActivity.createIntent(
                        fragment.requireContext(),
                        it,
                        babyName
                    )
                )
            }
            binding.flProgressing.visibility = View.GONE
        }
    }
}
