/*
 * Handles a tap on the AI album button in the guide dialog. It shows the progress overlay, records
 * the tap in shared preferences, stops and hides the animation, fetches albums, and then picks a
 * destination. A saved album id that matches a fetched album opens the album page. Otherwise, any
 * albums open album selection, and none shows a choice dialog. Each branch hides progress before
 * it navigates, and invoke must run inside a coroutine because it suspends.
 */
package app.homepage.actions

import android.content.Intent
import android.view.View
import com.teltavio.lollipop.databinding.ProductSelectionBinding
import com.teltavio.lollipop.ui.activity.AlbumPageActivity
import com.teltavio.lollipop.ui.activity.AlbumSelectionActivity

class AiAlbumClickCoroutine (
    private val fragment: AiAlbumGuideDialogFragment,
    private val binding: ProductSelectionBinding
) {
    suspend operator fun invoke() {
        binding.flProgressing.visibility = View.VISIBLE
        val prefs = fragment.viewModel.prefs
        prefs.sharedPreferences.edit().apply {
            putBoolean("has_clicked_ai_album_button", true)
            // apply writes the flag asynchronously, so this suspend call never waits on disk.
            apply()
        }
        binding.lavAiAlbum.cancelAnimation()
        binding.lavAiAlbum.visibility = View.GONE

        // This fetch runs before both getAlbums reads below, so the matching and emptiness checks
        // use its result.
        fragment.viewModel.userRepository.fetchAlbums()

        val lastSelectedAlbumId = fragment.viewModel.prefs.selectedAlbumId()
        val lastSelectedAlbumExists =
            if (lastSelectedAlbumId.isNotEmpty()) {
                fragment.viewModel.userRepository.getAlbums().find {
                    it.objectId == lastSelectedAlbumId
                } != null
            } else {
                false
            }

        when {
            // Case A: The last selected album still exists.
            lastSelectedAlbumExists -> {
                fragment.hideProgress(binding)
                val intent =
                    Intent(fragment.requireActivity(), AlbumPageActivity::class.java)
                fragment.startActivity(intent)
                fragment.dismiss()
            }
            // Case B: There are albums to choose from.
            fragment.viewModel.userRepository.getAlbums().isNotEmpty() -> {
                fragment.hideProgress(binding)
                val intent =
                    AlbumSelectionActivity.launcher.createIntent(fragment.requireActivity())
                fragment.startActivity(intent)
                fragment.dismiss()
            }
            else -> {
                // Case C: No albums. Show AlbumChoiceDialog
                fragment.hideProgress(binding)
                // The guide dialog stays open until the user picks one of the two callbacks.
                AlbumChoiceDialog.show(fragment.parentFragmentManager,
                    {
                        // Action for Dismiss Action
                        fragment.dismiss()
                    },
                    {
                        // Open the album selection screen
                        val intent =
                            AlbumSelectionActivity.launcher.createIntent(fragment.requireActivity())
                        fragment.startActivity(intent)
                        fragment.dismiss()
                    })
            }
        }
    }
}
