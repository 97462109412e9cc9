/*
 * Fetches the camera for the view model's camera id and parses its mSavePlansV2 JSON. When the
 * LOLDIARY plan's status is "billing_issue", it posts billingIssueEvent with true and the
 * platform. Any exception, including malformed JSON, ends the call with nothing posted.
 */
package app.diary.subscription

import app.media.OneShot
import org.json.JSONObject

class RequestSubscriptionStatusCoroutine(private val viewModel: DiaryViewModel) {
    suspend operator fun invoke() {
        try {
            val camera = viewModel.cameraRepository.fetchCameraFromParse(viewModel.cameraId)
            val plansV2 = JSONObject(camera.mSavePlansV2)
            if (plansV2.has("LOLDIARY")) {
                plansV2.optJSONObject("LOLDIARY")?.let { diary ->
                    val status = diary.optString("status")
                    if (status == "billing_issue") {
                        val platform = diary.optString("platform") ?: ""
                        viewModel.billingIssueEvent.postValue(OneShot(Pair(true, platform)))
                    }
                }
            }
        }
        catch (e: Exception) { }
    }
}
