/*
 * Builds the JSON body for an IAB help mail tied to one camera and posts it through the same
 * CustomerServiceApi call as customer-service feedback, returning the raw Retrofit response.
 */
package app.camerasettings.plans

import retrofit2.Response
import app.api.CustomerServiceApi
import com.teltavio.lollipop.data.SubscriptionContactUs
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

 suspend fun sendIabSupportMailRequest(
    repository: CustomerServiceApi,
    feedback: String,
    cameraId: String,
    email: String,
    recaptchaToken: String,
    userName: String, newFileName: String?, fileSize: Long
): Response<SubscriptionContactUs>{

    val mediaTypeJson = "application/json; charset=utf-8".toMediaType()
    val json = JSONObject().apply {
        put("message", feedback)
        put("subject", "IAB help")
        put("cameraId", cameraId)
        put("platform", "android")
        // Unlike the feedback mail, the user's email is used as both sender and account, and the
        // message is sent without a platform line.
        put("sender", email)
        put("account", email)
        put("recaptchaToken", recaptchaToken)
        put("name", userName)
        // A file entry is listed only for a non-null name with a non-zero size; for example, a
        // name with size 0 sends no attachments key.
        newFileName?.let {
            if (fileSize != 0L) {
                JSONArray().apply {
                    JSONObject()
                        .apply {
                            put("contentLength", fileSize)
                            put("contentType", "application/zip")
                            put("filename", newFileName)
                        }.let { attachment ->
                            put(attachment)
                        }
                }.let { attachments ->
                    put("attachments", attachments)
                }
            }
        }
    }

    val formBody = RequestBody.create(mediaTypeJson, json.toString())

    return repository.sendCustomerServiceMail(formBody)
}
