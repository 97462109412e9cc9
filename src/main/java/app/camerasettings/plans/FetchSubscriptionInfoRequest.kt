package app.camerasettings.plans

import com.teltavio.lollipop.data.SubscriptionInfo
import okhttp3.MediaType
import okhttp3.RequestBody
import zk.b0_2

class FetchSubscriptionInfoRequest(private val remote: CareRemoteSource) {
    suspend fun getSubscriptionInfo(subscriptionId: String): b0_2<SubscriptionInfo> {
        val body =
            RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "subscriptionId=$subscriptionId")
        return remote.subscriptionApi.getSubscriptionInfo(body)
    }
}
