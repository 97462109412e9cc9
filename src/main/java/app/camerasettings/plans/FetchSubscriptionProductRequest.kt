package app.camerasettings.plans

import com.teltavio.lollipop.data.SubscriptionProduct
import okhttp3.MediaType
import okhttp3.RequestBody
import zk.b0_2

class FetchSubscriptionProductRequest(private val remote: CareRemoteSource) {
    suspend fun fetchSubscriptionProduct(email: String): b0_2<SubscriptionProduct> {
        // The form body always declares the platform as android and sends the given email next to
        // it.
        val body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "platform=android&email=$email")
        return remote.subscriptionApi.fetchSubscriptionProduct(body)
    }
}
