package app.camerasettings.plans

import com.teltavio.lollipop.data.EmailVerificationResponse
import okhttp3.MediaType
import okhttp3.RequestBody
import zk.b0_2

class VerifyEmailRequest(private val remote: CareRemoteSource) {
    /**
     * The only request that goes through verifyApi instead of subscriptionApi.
     */
    suspend fun verifyEmail(token: String): b0_2<EmailVerificationResponse> {
        val body =
            RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "token=$token")
        return remote.verifyApi.verifyEmail(body)
    }
}
