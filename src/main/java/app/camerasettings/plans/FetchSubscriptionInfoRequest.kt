/*
 * Posts a subscription id as a form-encoded body to the subscription API and returns the raw
 * Retrofit response, so callers must check success themselves.
 */
package app.camerasettings.plans

import com.teltavio.lollipop.data.SubscriptionInfo
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import retrofit2.Response

class FetchSubscriptionInfoRequest(private val remote: CareRemoteSource) {
    suspend fun getSubscriptionInfo(subscriptionId: String): Response<SubscriptionInfo> {
        // For the id abc, the body is subscriptionId=abc.
        val body =
            RequestBody.create("application/x-www-form-urlencoded".toMediaTypeOrNull(), "subscriptionId=$subscriptionId")
        return remote.subscriptionApi.getSubscriptionInfo(body)
    }
}
