/*
 * Requests subscription products for an email by posting a form body with a fixed android platform
 * field, and returns the Retrofit response unchecked.
 */
package app.camerasettings.plans

import com.teltavio.lollipop.data.SubscriptionProduct
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import retrofit2.Response

class FetchSubscriptionProductRequest(private val remote: CareRemoteSource) {
    suspend fun fetchSubscriptionProduct(email: String): Response<SubscriptionProduct> {
        // The email is inserted into the body as given, without form encoding.
        val body = RequestBody.create("application/x-www-form-urlencoded".toMediaTypeOrNull(), "platform=android&email=$email")
        return remote.subscriptionApi.fetchSubscriptionProduct(body)
    }
}
