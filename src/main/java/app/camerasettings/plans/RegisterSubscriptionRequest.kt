/*
 * Registers a Google Play purchase with the subscription API by sending the session token, camera
 * id, SKU and purchase token together as one acknowledgement object.
 */
package app.camerasettings.plans

import com.teltavio.lollipop.data.SubscriptionAcknowledgement
import retrofit2.Response

class RegisterSubscriptionRequest(private val remote: CareRemoteSource) {
    suspend fun registerStoreSubscription(cameraId: String, sku: String, token: String): Response<Map<String, Any>> {
        // Without a signed-in user an empty session token is sent.
        val body = SubscriptionAcknowledgement(remote.userSession.currentUser?.sessionToken ?: "", cameraId, sku, token)
        return remote.subscriptionApi.createSubscriptionByGooglePlay(body)
    }
}
