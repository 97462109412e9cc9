/*
 * Sends the e-mail typed into the AI-album prompt as a non-cancelled feedback body for the cached
 * "albumFeedback" feature version.
 */
package app.homepage

import apiresult.ApiResult
import com.teltavio.lollipop.apis.postbody.FeatureLabFeedbackBody

class SubmitLabFeedbackCoroutine(
    private val viewModel: HomePageViewModel,
    private val email: String
) {
    suspend operator fun invoke(): ApiResult<Any>? = viewModel.run {
        // Yields null without a request when feature-lab data was never loaded or has no
        // "albumFeedback" entry.
        val labData = featureLabData ?: return null
        val mapEntry = labData.featureMap["albumFeedback"] ?: return null

        val body = FeatureLabFeedbackBody(
            featureLabDataObjectId = labData.objectId,
            featureName = "albumFeedback",
            featureVersion = mapEntry.version,
            content = email,
            isCancelled = false
        )

        feedbackApi.submitLabFeedback(body)
    }
}
