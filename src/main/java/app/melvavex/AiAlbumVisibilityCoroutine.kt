/*
 * Shows or hides the AI album entry based on a view model check, and makes a click on it choose a
 * destination screen. Each click launches AlbumClickCoroutine in the fragment's lifecycle scope,
 * because the album lookup suspends. That coroutine shows a progress overlay and refreshes the
 * albums. It then opens the album page if the stored selected album is found, or the selection
 * screen if any albums exist. Otherwise it opens a dialog whose second action opens the selection
 * screen.
 */
package app.melvavex

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.teltavio.lollipop.databinding.FragmentMelvaVexBinding
import com.teltavio.lollipop.ui.activity.AlbumPageActivity
import com.teltavio.lollipop.ui.activity.AlbumSelectionActivity
import app.homepage.actions.AiAlbumVideoDialogFragment
import kotlinx.coroutines.launch

class AiAlbumVisibilityCoroutine(
    private val binding: FragmentMelvaVexBinding,
    private val fragment: MelvaVexFragment
) {
   suspend operator fun invoke() {
        binding.llAiAlbum.visibility = if (fragment.viewModel.shouldEnableAiAlbumFeature()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.llAiAlbum.setOnClickListener {
            // The album lookup suspends, so the click starts its own coroutine
            fragment.lifecycleScope.launch {
                AlbumClickCoroutine(fragment, binding)()
            }
        }
    }

    class AlbumClickCoroutine(
        private val fragment: MelvaVexFragment,
        private val binding: FragmentMelvaVexBinding
    ) {
       suspend operator fun invoke() {
            binding.flProgressing.visibility = View.VISIBLE
            // The lookups below read getAlbums(), so the fetch must finish before them.
            fragment.viewModel.albumRepository.fetchAlbums()
            val selectedId = fragment.viewModel.preferencesStore.selectedAlbumId()
            // An empty stored id skips the search, and an id that matches no album also gives
            // null; both fall through to the next checks.
            val targetAlbum = selectedId.takeIf { it.isNotEmpty() }?.let {
                fragment.viewModel.albumRepository.getAlbums().firstOrNull { it.objectId == selectedId }
            }
            if (targetAlbum != null) {
                // Each branch hides the progress overlay before navigating, so it never stays on
                // screen.
                fragment.hideProgressView(binding)
                AlbumPageActivity.launcher.launch(fragment.requireActivity())
            } else if (fragment.viewModel.albumRepository.getAlbums().isNotEmpty()) {
                fragment.hideProgressView(binding)
                fragment.startActivity(AlbumSelectionActivity.launcher.createIntent(fragment.requireActivity()))
            } else {
                fragment.hideProgressView(binding)
                AiAlbumVideoDialogFragment.show(fragment.parentFragmentManager, {
                    // nothing;
                }) {
                    fragment.startActivity(AlbumSelectionActivity.launcher.createIntent(fragment.requireActivity()))
                }
            }
        }

    }
}
