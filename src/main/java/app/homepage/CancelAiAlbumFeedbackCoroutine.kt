/*
 * Tells the server the AI-album feedback prompt was dismissed, by posting a cancelled feedback
 * body for the "albumFeedback" feature.
 */
package app.homepage

import apiresult.ApiResult
import com.teltavio.lollipop.apis.postbody.FeatureLabFeedbackBody

class CancelAiAlbumFeedbackCoroutine(private val viewModel: HomePageViewModel) {
    suspend operator fun invoke(): ApiResult<Any>? = viewModel.run {
        // Returns null without a request unless the view model has already loaded its feature-lab
        // data.
        val labData = featureLabData ?: return null
        val mapEntry = labData.featureMap["albumFeedback"] ?: return null

        val body = FeatureLabFeedbackBody(
            featureLabDataObjectId = labData.objectId,
            featureName = "albumFeedback",
            featureVersion = mapEntry.version,
            isCancelled = true
        )

        feedbackApi.submitLabFeedback(body)
    }
}
