/*
 * Builds a JSON feedback mail and sends it through CustomerServiceApi, returning the raw Retrofit
 * response. The body describes an attachment only by name, size and zip type; no file bytes are
 * sent here.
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

 suspend fun sendCustomerServiceMailRequest(
    repository: CustomerServiceApi,
    userName: String,
    email: String,
    feedback: String,
    recaptchaToken: String,
    newFileName: String?,
    fileSize: Long
):  Response<SubscriptionContactUs>{

    val mediaTypeJson = "application/json; charset=utf-8".toMediaType()
    val json = JSONObject().apply {
        put("name", userName)

        put("sender", "support@mail.example")
        put("account", email)
        put("subject", "AI Album feedback")
        // The platform line is appended to the user's text, so the mail body names Android.
        put("message", "$feedback \nPlatform: Android")
        put("platform", "android")
        put("mail", email)
        put("recaptchaToken", recaptchaToken)

        // Attachment details are added only when a name is given and the size is non-zero; for
        // example, a null name or a size of 0 leaves out the attachments key entirely.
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
