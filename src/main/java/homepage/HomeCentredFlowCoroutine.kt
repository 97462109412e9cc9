/*
 * Handles the home-centred action: shows progress, then opens the AI album guide when the feature
 * is enabled, or else starts the main activity.
 */
package homepage

import android.view.View
import androidx.core.content.edit
import app.homepage.actions.AiAlbumGuideDialogFragment
import app.homepage.actions.InfoDialogFragment
import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.ui.activity.HomePageActivity

suspend fun homeCentredFlow(context: HomePageActivity) {
    val binding = context.binding
    binding.flProgressing.visibility = View.VISIBLE
    val shouldEnableAiAlbumFeature = context.userViewModel.shouldEnableAiAlbumFeature()
    if (shouldEnableAiAlbumFeature) {
        context.hideProgress()
        val prefs = context.userViewModel.featureLabRepository.prefs
        // The stored flag makes the info dialog come first only on the first call; later calls go
        // straight to the guide.
        val hasClickedHomeCentredButton = prefs.getBoolean("has_clicked_home_centred_button", false)
        if (hasClickedHomeCentredButton) {
            AiAlbumGuideDialogFragment.show(context.supportFragmentManager)
        } else {
            // Writing the flag first means later calls skip the info dialog whatever happens to
            // this one.
            prefs.edit {
                putBoolean("has_clicked_home_centred_button", true)
            }
            InfoDialogFragment.showIfAvailable(context.supportFragmentManager) {
                AiAlbumGuideDialogFragment.show(context.supportFragmentManager)
            }
        }
    } else {
        context.hideProgress()
        context.startActivity(MainActivity.createIntent(context))
    }
}
