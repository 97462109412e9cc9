/*
 * Shows a feedback dialog built from a remote config string and the device language, sending the
 * typed email or a cancel to the user view model.
 */
package homepage

import androidx.lifecycle.lifecycleScope
import app.homepage.actions.TextInputDialog
import com.teltavio.lollipop.ui.activity.HomePageActivity
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun aiAlbumFeedbackCoroutine(context: HomePageActivity) {
    val feedbackData = context.userViewModel.let { viewModel ->
        val remoteConfig = Firebase.remoteConfig
        val remoteData = remoteConfig.getString("ai_album_feedback")
        // The flag is true when the locale language starts with zh; a null result skips the dialog
        // entirely.
        viewModel.getAiAlbumFeedbackData(
            remoteData,
            Locale.getDefault().language.startsWith("zh")
        )
    }

    feedbackData?.let { data ->
        TextInputDialog.showIfAvailable(
            context.supportFragmentManager,
            data.title,
            data.message,
            { email: String ->
                context.lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        context.userViewModel.submitLabFeedback(email)
                    }
                }
            },
            {
                context.lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        context.userViewModel.cancelAiAlbumFeedback()
                    }
                }
            }
        )
    }
}
