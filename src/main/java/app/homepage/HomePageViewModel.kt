/*
 * Holds the home screen's feature-lab state. featureLabData is fetched the first time it is needed
 * and then cached, and the feedback coroutine classes read that same cached object to build their
 * request bodies. getAiAlbumFeedbackData picks the prompt text for the current feature version and
 * language from a JSON document. shouldEnableAiAlbumFeature checks the separate "album" flag.
 */
package app.homepage

import androidx.lifecycle.ViewModel
import app.api.ServerApi
import app.manager.ParsePrimaryUserManager
import app.repository.CameraPreferences
import app.repository.FeatureLabDataRepository
import com.teltavio.lollipop.data.ui.FeatureLabData
import org.json.JSONObject

class HomePageViewModel(
    val homeRepository: ParsePrimaryUserManager,
    val feedbackApi: ServerApi,
    val featureLabRepository: CameraPreferences,
    private val featureLabLoader: FeatureLabDataRepository
) : ViewModel() {

    @Suppress("PropertyName")
    private val TAG = "HomePageViewModel"

    data class AiAlbumFeedbackData(
        val title: String = "",
        val message: String = ""
    )

    var featureLabData: FeatureLabData? = null

    suspend fun getAiAlbumFeedbackData(jsonString: String, isZhTw: Boolean): AiAlbumFeedbackData? {
        // Any exception, whether from malformed JSON or from the fetch, is swallowed here and ends
        // in the null at the bottom.
        kotlin.runCatching {
            val jsonObject = JSONObject(jsonString)

            if (featureLabData == null) {
                // If the fetch yields null, the field stays null and the next call tries again.
                featureLabData = featureLabLoader.fetchFeatureLabData()
            }

            featureLabData?.let { data ->
                data.featureMap["albumFeedback"]?.let { feature ->
                    if (!feature.isEnabled) {
                        return null
                    }

                    val version = feature.version
                    val langTag = if (isZhTw) "zh_tw" else "en"

                    // The lookup goes by version, then language: with version 3 and isZhTw false,
                    // {"3":{"en":{"title":"Hi"}}} gives title "Hi" and an empty message.
                    jsonObject.optJSONObject(version.toString())?.optJSONObject(langTag)?.let {
                        val title = it.optString("title", "") ?: ""
                        val message = it.optString("message", "") ?: ""

                        // If both fields are empty, there is no prompt to show.
                        if (title.isNotEmpty() || message.isNotEmpty()) {
                            return AiAlbumFeedbackData(title, message)
                        }
                    }
                }
            }
        }
        return null
    }

    /** Sends the e-mail the user left in the AI-album feedback prompt. */
    suspend fun submitLabFeedback(email: String) = SubmitLabFeedbackCoroutine(this, email)()

    /** Tells the server the user closed the AI-album feedback prompt without answering. */
    suspend fun cancelAiAlbumFeedback() = CancelAiAlbumFeedbackCoroutine(this)()

    suspend fun shouldEnableAiAlbumFeature(): Boolean {
        if (featureLabData == null) {
            featureLabData = featureLabLoader.fetchFeatureLabData()
        }

        return featureLabData?.featureMap?.get("album")?.isEnabled == true
    }
}
