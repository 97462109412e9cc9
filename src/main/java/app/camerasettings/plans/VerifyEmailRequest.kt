/*
 * Sends an email-verification token as a form-encoded body to the verify API, not the subscription
 * API, and returns the Retrofit response unchecked.
 */
package app.camerasettings.plans

import com.teltavio.lollipop.data.EmailVerificationResponse
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import retrofit2.Response

class VerifyEmailRequest(private val remote: CareRemoteSource) {
    suspend fun verifyEmail(token: String): Response<EmailVerificationResponse> {
        val body =
            RequestBody.create("application/x-www-form-urlencoded".toMediaTypeOrNull(), "token=$token")
        return remote.verifyApi.verifyEmail(body)
    }
}
