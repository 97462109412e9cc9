package app.homepage.actions

import android.content.Intent
import android.view.View
import app.databinding.ProductSelectionBinding
import com.teltavio.lollipop.ui.activity.AlbumPageActivity
import com.teltavio.lollipop.ui.activity.AlbumSelectionActivity
import com.teltavio.lollipop.ui.fragment.homepage.ProductSelectionDialogFragment

class AiAlbumClickCoroutine (
    private val fragment: ProductSelectionDialogFragment,
    private val binding: ProductSelectionBinding
) {
    /**
     * Shows progress first and hides it in every branch before navigating, since the suspending
     * load below can take a while.
     */
    suspend operator fun invoke() {
        binding.flProgressing.visibility = View.VISIBLE
        val prefs = fragment.babyStatsViewModel.prefs
        // Records the click with apply(), so the write finishes in the background and does not
        // block this coroutine.
        prefs.sharedPreferences.edit().apply {
            putBoolean("has_clicked_ai_album_button", true)
            apply()
        }
        binding.lavAiAlbum.y_3 = false
        binding.lavAiAlbum.u.o()
        binding.lavAiAlbum.visibility = View.GONE

        // Loads first so the album checks below see current data.
        fragment.babyStatsViewModel.userRepository.load()

        val lastSelectedAlbumId = fragment.babyStatsViewModel.prefs.selectedAlbumId()
        // An empty stored id means no earlier selection, so only a non-empty id with a matching
        // objectId counts.
        val lastSelectedAlbumExists =
            if (lastSelectedAlbumId.isNotEmpty()) {
                fragment.babyStatsViewModel.userRepository.albums().find {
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
                // Starts the activity before dismissing, while requireActivity() is still valid.
                fragment.startActivity(intent)
                fragment.dismiss()
            }
            // Case B: There are albums to choose from.
            fragment.babyStatsViewModel.userRepository.albums().isNotEmpty() -> {
                fragment.hideProgress(binding)
                val intent =
                    AlbumSelectionActivity.createIntent(fragment.requireActivity())
                fragment.startActivity(intent)
                fragment.dismiss()
            }
            else -> {
                // Case C: No albums. Show AlbumChoiceDialog
                fragment.hideProgress(binding)
                // Both callbacks dismiss this fragment; only the second opens album selection.
                AlbumChoiceDialog.show(fragment.parentFragmentManager,
                    {
                        // Action for Dismiss Action
                        fragment.dismiss()
                    },
                    {
                        // Open the album selection screen
                        val intent =
                            AlbumSelectionActivity.createIntent(fragment.requireActivity())
                        fragment.startActivity(intent)
                        fragment.dismiss()
                    })
            }
        }
    }
}
